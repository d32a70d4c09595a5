/*
 * Writes device and locale facts into a report JSON object; ErrorEvent calls it for error ids 2
 * and 3.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备环境：系统、机型、屏幕、语言、时区；给出线程时加上线程名与 id。
 */
public class DeviceEnv {

    private final Context context;

    public DeviceEnv(Context context) {
        this.context = context;
    }

    public void writeTo(JSONObject json, Thread thread) throws JSONException {
        // os is always 1; ov is the release string and sv the SDK level.
        json.put("os", 1);
        json.put("ov", Build.VERSION.RELEASE);
        json.put("sv", Build.VERSION.SDK_INT);
        JsonUtil.putIfNotEmpty(json, "md", Build.MODEL);
        JsonUtil.putIfNotEmpty(json, "mf", Build.MANUFACTURER);
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Screen size is written as width*height in pixels, for example 1080*1920, and is
            // skipped when there is no Context.
            json.put("sr", dm.widthPixels + "*" + dm.heightPixels);
        }
        JsonUtil.putIfNotEmpty(json, "lg", Locale.getDefault().getLanguage());
        JsonUtil.putIfNotEmpty(json, "tz", TimeZone.getDefault().getID());
        // The thread name and id are added only when a thread is given.
        if (thread != null) {
            JsonUtil.putIfNotEmpty(json, "tn", thread.getName());
            json.put("tid", thread.getId());
        }
    }
}
