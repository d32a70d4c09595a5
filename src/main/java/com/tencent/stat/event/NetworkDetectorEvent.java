package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.JsonUtil;

import org.json.JSONObject;

public class NetworkDetectorEvent extends Event {
    public static final StatSpecifyReportedInfo detectorInfo;

    static {
        detectorInfo = new StatSpecifyReportedInfo();
        detectorInfo.setAppKey("YOUR_APP_KEY");
    }

    @Override
    public EventType getType() {
        return EventType.NETWORK_DETECTOR;
    }

    /**
     * Always passes the shared detectorInfo, so its key replaces the configured key in ky when
     * StatUtil.isNotEmpty accepts it; the configured key goes out separately as actky.
     */
    public NetworkDetectorEvent(Context context) {
        super(context, 0, detectorInfo);
    }

    @Override
    public boolean writePayload(JSONObject jsonObject) {
        JsonUtil.putIfNotEmpty(jsonObject, "actky", StatConfig.getAppKey(this.context));
        return true;
    }

}
