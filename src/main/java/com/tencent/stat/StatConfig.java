/*
 * Reads the app key and install channel from manifest meta-data, and the custom user id and mid
 * from the private preferences file. Each getter returns null when given no Context or when the
 * value is absent.
 */
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 统计配置：appkey 与渠道来自 manifest 的 meta-data（TA_APPKEY、InstallChannel），
 * 自定义用户 id 与 mid 来自本地存储；没有 Context 时为 null。
 */
public class StatConfig {

    /**
     * This file name is shared with StatUtil.nextEventIndex and UserManager, so the event index,
     * the first-run flag, cui and mid all live in one store.
     */
    static final String PREFERENCES = "tencent_stat";

    /** 错误信息最大长度 */
    private static int maxErrorLength = 20480;

    private static String metaData(Context context, String key) {
        if (context == null) {
            return null;
        }
        Bundle metaData = context.getApplicationInfo().metaData;
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        // Any stored type is turned into text, so a numeric meta-data value such as 12345 comes
        // back as "12345".
        return String.valueOf(metaData.get(key));
    }

    /**
     * Needs a non-null Context; every caller checks for null before calling it.
     */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** appkey */
    public static String getAppKey(Context context) {
        return metaData(context, "TA_APPKEY");
    }

    /** 自定义用户 id */
    public static String getCustomUserId(Context context) {
        return context == null ? null : preferences(context).getString("cui", null);
    }

    /** 渠道 */
    public static String getInstallChannel(Context context) {
        return metaData(context, "InstallChannel");
    }

    /** mid */
    public static String getMid(Context context) {
        return context == null ? null : preferences(context).getString("mid", null);
    }

    public static int getMaxErrorLength() {
        return maxErrorLength;
    }
}
