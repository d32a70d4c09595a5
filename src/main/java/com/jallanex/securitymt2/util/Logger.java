package com.jallanex.securitymt2.util;

import android.util.Log;

/**
 * SafetyCardMT2 的日志；debug 为 true 时输出。
 */
public class Logger {

    public static boolean debug = false;

    public static void log(String msg) {
        if (debug) {
            Log.d("SafetyCardMT2", msg);
        }
    }
}
