// Stand-in for the Weex SDK logger.
package com.taobao.weex.utils;

import android.util.Log;

import com.taobao.weex.WXEnvironment;

public class WXLogUtils {
    private static final String TAG = "weex";

    public static void d(String msg) {
        if (WXEnvironment.isOpenDebugLog()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
