package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.DeviceEnv;
import com.tencent.stat.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环境配置事件，收集用户的环境配置信息
 */
public class SessionEnvEvent extends Event {
    public DeviceEnv deviceEnv;
    public JSONObject config = null;

    @Override
    public EventType getType() {
        return EventType.SESSION_ENV;
    }

    public SessionEnvEvent(Context context, int sessionID, JSONObject jsonObject, StatSpecifyReportedInfo info) {
        super(context, sessionID, info);
        this.deviceEnv = new DeviceEnv(context);
        this.config = jsonObject;
    }

    /**
     * Event leaves out av and ch for this type. This adds cfg when given and ncts when
     * StatUtil.isNetworkUnavailable(context) holds, then the fields from deviceEnv with no thread.
     */
    @Override
    public boolean writePayload(JSONObject jsonObject) throws JSONException {
        if (this.user != null) {
            jsonObject.put("ut", this.user.getUserType());
        }
        if (this.config != null) {
            jsonObject.put("cfg", this.config);
        }
        if (StatUtil.isNetworkUnavailable(this.context)) {
            jsonObject.put("ncts", 1);
        }

        this.deviceEnv.writeTo(jsonObject, null);

        return true;
    }
}
