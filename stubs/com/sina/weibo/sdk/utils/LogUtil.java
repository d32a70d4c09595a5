// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.utils.LogUtil, with the obfuscated name the share SDK calls (b: debug log).
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
