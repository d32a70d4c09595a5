/*
 * Builds one User per process from the ANDROID_ID, the Wi-Fi MAC and a first-run flag kept in the
 * shared preferences file, and caches it.
 */
package com.tencent.stat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 用户信息：设备 id、MAC 与用户类型（首次出现的设备为新用户 0，之后为 1）。
 */
public class UserManager {

    private static UserManager instance;

    private com.tencent.stat.common.User user;

    /**
     * Creates the single instance lazily under the class lock, so concurrent callers share one.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /** The user of this device, or null without a Context. */
    @SuppressLint("HardwareIds")
    public synchronized com.tencent.stat.common.User getUser(Context context) {
        if (context == null) {
            return null;
        }
        if (user == null) {
            SharedPreferences preferences = StatConfig.preferences(context);
            // The flag is read before it is written, so only the first lookup made against this
            // preferences file sees false and yields type 0. Once cached, the user keeps that type
            // for the rest of the process.
            int userType = preferences.getBoolean("seen", false) ? 1 : 0;
            preferences.edit().putBoolean("seen", true).apply();
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String mac = null;
            try {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // Any failure, such as a missing service, leaves mac null, and Event.encode then
                // leaves mc out.
                mac = wifi.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                // no wifi or no permission: no MAC
            }
            user = new com.tencent.stat.common.User(deviceId, mac, userType);
        }
        return user;
    }
}
