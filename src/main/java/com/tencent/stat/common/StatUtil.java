/*
 * Static helpers that read package, telephony, connectivity and preferences data. Helpers that
 * need a Context fall back to null, 0 or false when given none, instead of throwing.
 */
package com.tencent.stat.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 统计工具：应用版本、事件序号、运营商、网络状态等；没有 Context 时给出空值。
 */
public class StatUtil {

    /**
     * Package lookup errors are swallowed and give null, which the public getters turn into null
     * or 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** 应用版本名 */
    public static String getAppVersion(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** 应用版本号 */
    public static String getAppVersionCode(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // versionCode is an int turned into text, so 42 becomes "42".
        return info == null ? null : String.valueOf(info.versionCode);
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() != 0;
    }

    /** 事件序号：每次加一并保存；没有 Context 时为 0。 */
    public static synchronized Integer nextEventIndex(Context context) {
        if (context == null) {
            return 0;
        }
        // This is the same file as StatConfig.PREFERENCES. The counter starts at 0, so the first
        // event ever gets 1, and a stored 4 gives 5, which is saved back.
        SharedPreferences preferences = context.getSharedPreferences("tencent_stat", Context.MODE_PRIVATE);
        int idx = preferences.getInt("idx", 0) + 1;
        // apply() updates the in-memory value at once and writes to disk later; with the method
        // synchronized, two calls in one process never get the same index.
        preferences.edit().putInt("idx", idx).apply();
        return idx;
    }

    /** 1 when the app has not been updated since it was installed. */
    public static int notUpdatedSinceInstall(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // Equal install and update times mean the app was never updated; for new users Event adds
        // ia when this returns 1.
        return info != null && info.firstInstallTime == info.lastUpdateTime ? 1 : 0;
    }

    /** 设备时间：秒，inMillis 为 true 时毫秒。 */
    public static long getDeviceTime(Context context, boolean inMillis) {
        long now = System.currentTimeMillis();
        // Seconds are truncated, so 5999 ms gives 5.
        return inMillis ? now : now / 1000L;
    }

    /** 运营商（MCC+MNC） */
    public static String getSimOperator(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimOperator();
        } catch (Exception e) {
            return null;
        }
    }

    /** true when there is no connected network. */
    public static boolean isNetworkUnavailable(Context context) {
        if (context == null) {
            // Without a Context, the network is reported as available.
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing service, no active network, or a network that is not connected all count as
        // unavailable.
        return info == null || !info.isConnected();
    }
}
