package com.tencent.stat.event;

import android.content.Context;

import com.tencent.mid.util.Util;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.UserManager;
import com.tencent.stat.common.JsonUtil;
import com.tencent.stat.common.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象事件入口
 */
public abstract class Event {
    public int sessionId;

    public String customUserId = null;
    public String appKey = null;
    public Context context;
    public long timestamp;
    public com.tencent.stat.common.User user = null;
    public int index;
    public String installChannel = null;
    public static String mid;
    public String appVersion = null;
    public boolean important = false;
    public StatSpecifyReportedInfo reportedInfo = null;

    /**
     * Base for all events. Common values are captured here, and encode(JSONObject) writes them before
     * the subclass fields from writePayload(JSONObject).
     */
    public Event(Context context, int sessionID,
             StatSpecifyReportedInfo info) {
        this.context = context;
        this.timestamp = System.currentTimeMillis() / 1000L;
        this.sessionId = sessionID;
        this.installChannel = StatConfig.getInstallChannel(context);
        this.appVersion = StatUtil.getAppVersion(context);
        this.appKey = StatConfig.getAppKey(context);

        // Values from info replace appKey, installChannel and appVersion only when
        // StatUtil.isNotEmpty accepts them; important is always taken from info.
        if (info != null) {
            this.reportedInfo = info;
            if (StatUtil.isNotEmpty(this.reportedInfo.getAppKey())) {
                this.appKey = this.reportedInfo.getAppKey();
            }
            if (StatUtil.isNotEmpty(this.reportedInfo.getInstallChannel())) {
                this.installChannel = this.reportedInfo.getInstallChannel();
            }
            if (StatUtil.isNotEmpty(this.reportedInfo.getVersion())) {
                this.appVersion = this.reportedInfo.getVersion();
            }
            this.important = this.reportedInfo.isImportant();
        }

        this.customUserId = StatConfig.getCustomUserId(context);
        this.user = UserManager.getInstance(context).getUser(context);
        // getType() is virtual and runs before subclass fields are set, so overrides must not depend
        // on them. The network detector gets a negated index instead of StatUtil.nextEventIndex.
        this.index = EventType.NETWORK_DETECTOR != getType() ? StatUtil.nextEventIndex(context).intValue() : -(EventType.NETWORK_DETECTOR.getValue());

        // mid is static and shared by all events; it is reloaded while Util.isMidValid(mid) is false,
        // falling back to "0".
        if (!Util.isMidValid(mid)) {
            mid = StatConfig.getMid(context);
            if (!StatUtil.isNotEmpty(mid)) {
                mid = "0";
            }
        }
    }

    public abstract EventType getType();
    public abstract boolean writePayload(JSONObject jsonObject) throws JSONException;

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Any failure, including one in the subclass part, yields false instead of throwing; fields
     * already put stay in jsonObject.
     */
    public boolean encode(JSONObject jsonObject) {
        try {
            JsonUtil.putIfNotEmpty(jsonObject, "ky", this.appKey);
            jsonObject.put("et", getType().getValue());

            if (user != null) {
                jsonObject.put("ui", user.getDeviceId());
                JsonUtil.putIfNotEmpty(jsonObject, "mc", user.getMac());

                int userType = user.getUserType();
                jsonObject.put("ut", userType);

                // ia is written only when ut is 0 and StatUtil.notUpdatedSinceInstall(context) returns 1.
                if (0 == userType && StatUtil.notUpdatedSinceInstall(context) == 1) {
                    jsonObject.put("ia", 1);
                }
            }

            JsonUtil.putIfNotEmpty(jsonObject, "cui", customUserId);

            // Session env events leave out av and ch.
            if (EventType.SESSION_ENV != getType()) {
                JsonUtil.putIfNotEmpty(jsonObject, "av", appVersion);
                JsonUtil.putIfNotEmpty(jsonObject, "ch", installChannel);
            }

            if (important) {
                jsonObject.put("impt", 1);
            }

            JsonUtil.putIfNotEmpty(jsonObject, "mid", mid);
            jsonObject.put("idx", index);
            jsonObject.put("si", sessionId);
            jsonObject.put("ts", timestamp);

            jsonObject.put("dts", StatUtil.getDeviceTime(context, false));

            return writePayload(jsonObject);
        } catch (Throwable local) {
        }
        return false;
    }

    public StatSpecifyReportedInfo getReportedInfo() {
        return reportedInfo;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isImportant() {
        return important;
    }

    /**
     * Returns the JSON even when encode() returned false, with whatever fields were written; "" only if
     * building the string throws.
     */
    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            encode(jsonObject);
            return jsonObject.toString();
        } catch (Throwable localThrowable) {
        }
        return "";
    }
}
