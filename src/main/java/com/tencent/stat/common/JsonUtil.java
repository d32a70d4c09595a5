package com.tencent.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** Puts value under key when it is not empty. */
    public static void putIfNotEmpty(JSONObject json, String key, String value) {
        if (value == null || value.length() == 0) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
