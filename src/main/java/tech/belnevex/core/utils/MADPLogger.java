/*
 * Wraps android.util.Log so that messages are dropped unless the static debug flag is on.
 * setIsDebug sets that flag and switches Weex's debuggable and debug-log flags to match. The
 * one-argument overloads log under the fixed "MADPLogger" tag; the two-argument ones use the
 * caller's tag.
 */
package tech.belnevex.core.utils;

import android.util.Log;

import androidx.annotation.Nullable;

import com.taobao.weex.WXEnvironment;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class MADPLogger {
    private static final String TAG = "MADPLogger";
    /**
     * False until setIsDebug(true) is called, so nothing is logged by default.
     */
    private static boolean isDebug;

    private MADPLogger() {
    }

    /**
     * Behaves the same as e(TAG, msg): error level, only when debug is on.
     */
    public static void printError(String TAG, String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Returns "" for null; otherwise the full printStackTrace text, with both writers closed in
     * the finally block even if printing fails.
     */
    public static String getStackTrace(@Nullable Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = null;
        PrintWriter pw = null;

        String stackTrace;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.flush();
            sw.flush();
            stackTrace = sw.toString();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (pw != null) {
                pw.close();
            }

        }

        return stackTrace;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static boolean isDebugable() {
        return isDebug;
    }

    /**
     * Returns the same flag as isDebugable.
     */
    public static boolean isIsDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        MADPLogger.isDebug = isDebug;
        WXEnvironment.setApkDebugable(isDebug);
        WXEnvironment.setOpenDebugLog(isDebug);
    }

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String TAG, String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void v(String TAG, String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String TAG, String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Formats the throwable through getStackTrace, whereas w(String, Throwable) passes it straight
     * to Log.w.
     */
    public static void d(String TAG, Throwable throwable) {
        if (isDebug) {
            Log.d(TAG, getStackTrace(throwable));
        }
    }

    public static void w(String TAG, Throwable throwable) {
        if (isDebug) {
            Log.w(TAG, throwable);
        }
    }
}
