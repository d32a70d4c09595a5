/*
 * Sends native results back to a Weex JavaScript callback, either once through invoke or
 * repeatedly through invokeAndKeepAlive. Map results go through mapToJson into a JSON string, and
 * string results are sent as they are. Each method returns at once on a null callback. An empty
 * map, an empty string or a failed conversion all send an empty string instead.
 */
package com.jallenia.customera.utils;

import android.text.TextUtils;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.utils.MADPLogger;

/**
 * js jsCallback 回调方式
 */
public class WexCallbackUtils {
    private static final String TAG = "WexCallbackUtils";

    /**
     * js jsCallback 回调方式
     */
    public static void invokeCallback(HashMap<String, Object> param, JSCallback jsCallback) {
        // Without a callback there is nothing to answer, so the method returns before any logging.
        if (jsCallback == null) {
            return;
        }
        if (param == null || param.size() <= 0) {
            MADPLogger.e(TAG, "js callback 无参返回");
            jsCallback.invoke("");
        } else {
            // For example {code=0} becomes {"code":0}; key order follows the HashMap and is not
            // fixed.
            String result = mapToJson(param);
            MADPLogger.d(TAG, "on callback result :" + result);
            // mapToJson returns null on a JSONException, so this check turns that case into an
            // empty string too.
            if (!TextUtils.isEmpty(result)) {
                jsCallback.invoke(result);
            } else {
                jsCallback.invoke("");
            }
        }
    }

    /**
     * js jsCallback 回调方式（多次回调）
     */
    public static void invokeKeepAliveCallback(HashMap<String, Object> param, JSCallback jsCallback) {
        // Same flow as invokeCallback, but invokeAndKeepAlive leaves the callback usable for
        // further results.
        if (jsCallback == null) {
            return;
        }
        if (param == null || param.size() <= 0) {
            MADPLogger.e(TAG, "js callback 无参返回");
            jsCallback.invokeAndKeepAlive("");
        } else {
            String result = mapToJson(param);
            MADPLogger.d(TAG, "on keep callback result :" + result);
            if (!TextUtils.isEmpty(result)) {
                jsCallback.invokeAndKeepAlive(result);
            } else {
                jsCallback.invokeAndKeepAlive("");
            }
        }
    }

    /**
     * js callback 无参返回
     */
    public static void invokeEmptyCallback(JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        MADPLogger.e(TAG, "js callback 无参返回");
        jsCallback.invoke("");
    }

    /**
     * js callback 无参返回（多次回调）
     */
    public static void invokeEmptyKeepAliveCallback(JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        MADPLogger.e(TAG, "js callback 无参返回");
        jsCallback.invokeAndKeepAlive("");
    }

    /**
     * js String 类型结果回调
     */
    public static void invokeStringCallback(String param, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        // TextUtils.isEmpty treats null and "" alike, so both end up sent as an empty string.
        if (!TextUtils.isEmpty(param)) {
            jsCallback.invoke(param);
        } else {
            MADPLogger.e(TAG, "js callback 无参返回");
            jsCallback.invoke("");
        }
    }

    /**
     * js String 类型结果回调（多次回调）
     */
    public static void invokeStringKeepAliveCallback(String param, JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        if (!TextUtils.isEmpty(param)) {
            jsCallback.invokeAndKeepAlive(param);
        } else {
            MADPLogger.e(TAG, "js callback 无参返回");
            jsCallback.invokeAndKeepAlive("");
        }
    }

    /**
     * Copies each entry into a JSONObject and returns its text. It returns null when the map is
     * null or empty or when a put throws JSONException, and callers in this class treat null as no
     * result.
     */
    public static String mapToJson(HashMap<String, Object> param) {
        JSONObject jsonObject = new JSONObject();
        if (param != null && param.size() > 0) {
            try {
                for (Map.Entry<String, Object> entry : param.entrySet()) {
                    // org.json drops an entry whose value is null, so {a=null} yields "{}", which
                    // is not empty and is sent as is.
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }
}
