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
public class b {

    private final Context context;

    public b(Context context) {
        this.context = context;
    }

    public void a(JSONObject json, Thread thread) throws JSONException {
        json.put("os", 1);
        json.put("ov", Build.VERSION.RELEASE);
        json.put("sv", Build.VERSION.SDK_INT);
        q.a(json, "md", Build.MODEL);
        q.a(json, "mf", Build.MANUFACTURER);
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("sr", dm.widthPixels + "*" + dm.heightPixels);
        }
        q.a(json, "lg", Locale.getDefault().getLanguage());
        q.a(json, "tz", TimeZone.getDefault().getID());
        if (thread != null) {
            q.a(json, "tn", thread.getName());
            json.put("tid", thread.getId());
        }
    }
}
