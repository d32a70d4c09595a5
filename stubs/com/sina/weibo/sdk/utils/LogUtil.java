// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.utils.LogUtil (d: debug log).
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
