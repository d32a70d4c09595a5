package com.jallanex.securitymt2.log;

import android.util.Log;

import com.jallanex.securitymt2.util.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * 通道层日志（Logger.debug 为 true 时输出）与反射、SQL 引号等小工具。
 */
public class CardLog {

    private static final String TAG = "CardLog";

    public static void log(String msg) {
        if (Logger.debug) {
            Log.i(TAG, msg);
        }
    }

    public static void log(Throwable e) {
        if (Logger.debug) {
            Log.w(TAG, e);
        }
    }

    public static void debug(String msg) {
        if (Logger.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    /** The class of that name, or null when it is absent. */
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean hasMethod(Class<?> clazz, String name) {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** s for use inside an SQL string literal: each ' doubled. */
    public static String quote(String s) {
        return s.replace("'", "''");
    }

    public static String stackTrace(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
