package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.NetworkState;
import com.tencent.stat.common.JsonUtil;
import com.tencent.stat.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络监控事件
 */
public class NetworkMonitorEvent extends Event {
    public static String simOperator;
    public String networkType = null;
    public String specifier = null;


    @Override
    public EventType getType() {
        return EventType.NETWORK_MONITOR;
    }

    public NetworkMonitorEvent(Context context, int sessionId,
             StatSpecifyReportedInfo info) {
        super(context, sessionId, info);
        this.networkType = NetworkState.get(context).getTypeName();
        // simOperator is static: looked up once by the first instance and shared by all later ones.
        if (simOperator == null) {
            simOperator = StatUtil.getSimOperator(context);
        }
    }

    public void setSpecifier(String specifier) {
        this.specifier = specifier;
    }

    @Override
    public boolean writePayload(JSONObject jsonObject) throws JSONException {
        JsonUtil.putIfNotEmpty(jsonObject, "op", simOperator);
        JsonUtil.putIfNotEmpty(jsonObject, "cn", this.networkType);
        // Put directly, so a null specifier leaves sp out instead of writing a null value.
        jsonObject.put("sp", this.specifier);

        return true;
    }
}
