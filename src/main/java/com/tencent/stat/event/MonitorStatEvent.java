package com.tencent.stat.event;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.NetworkState;
import com.tencent.stat.common.JsonUtil;
import com.tencent.stat.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控事件.
 */
public class MonitorStatEvent extends Event {
    public static String simOperator;
    public static String appVersionCode;
    public StatAppMonitor monitor;


    /**
     * 判断类型
     *
     * @return {@link EventType}
     */
    @Override
    public EventType getType() {
        return EventType.MONITOR_STAT;
    }

    /**
     * 获取监控属性
     */
    @Override
    public boolean writePayload(JSONObject json) throws JSONException {
        // Without monitor data nothing is written, and encode() in Event returns false.
        if (monitor == null) {
            return false;
        }

        json.put("na", monitor.getInterfaceName());
        json.put("rq", monitor.getReqSize());
        json.put("rp", monitor.getRespSize());
        json.put("rt", monitor.getResultType());
        json.put("tm", monitor.getMillisecondsConsume());
        json.put("rc", monitor.getReturnCode());
        json.put("sp", monitor.getSampling());

        // appVersionCode and simOperator are static, so the values looked up by the first monitor
        // event are reused by every later one.
        if (appVersionCode == null) {
            appVersionCode = StatUtil.getAppVersionCode(context);
        }
        JsonUtil.putIfNotEmpty(json, "av", appVersionCode);

        if (simOperator == null) {
            simOperator = StatUtil.getSimOperator(context);
        }
        JsonUtil.putIfNotEmpty(json, "op", simOperator);
        json.put("cn", NetworkState.get(context).getTypeName());
        return true;
    }

    protected MonitorStatEvent() {
        super(null, 0, null);
    }
}
