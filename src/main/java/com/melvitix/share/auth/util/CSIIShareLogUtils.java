/*
 * Wraps android.util.Log at four levels. Each method checks CSIIShareConstants.isDebug() at call
 * time, so setIsDebug turns library logging on or off while running, and nothing is written while
 * it is false.
 */
package com.melvitix.share.auth.util;

import android.util.Log;

import com.melvitix.share.auth.share.action.CSIIShareConstants;

/**
 * Log of the share library. It writes only while CSIIShareConstants debug is set.
 */
public class CSIIShareLogUtils {

    public static void d(String tag, String msg) {
        if (CSIIShareConstants.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (CSIIShareConstants.isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (CSIIShareConstants.isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (CSIIShareConstants.isDebug()) {
            Log.e(tag, msg);
        }
    }
}
