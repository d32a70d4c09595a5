// Stand-in for the Weex SDK page storage module: one key-value store shared by every page of the
// process, kept in memory.
package com.taobao.weex.appfram.storage;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXStorageModule extends WXModule {
    private static final Map<String, String> STORE = new HashMap<>();

    @JSMethod(uiThread = false)
    public void setItem(String key, String value, JSCallback callback) {
        synchronized (STORE) {
            // Any key and value are stored, with none of the SDK's invalid-param answer for an
            // empty key or null value.
            STORE.put(key, value);
        }
        answer(callback, "success", value);
    }

    @JSMethod(uiThread = false)
    public void getItem(String key, JSCallback callback) {
        String value;
        boolean found;
        synchronized (STORE) {
            found = STORE.containsKey(key);
            value = STORE.get(key);
        }
        answer(callback, found ? "success" : "failed", found ? value : "undefined");
    }

    @JSMethod(uiThread = false)
    public void removeItem(String key, JSCallback callback) {
        synchronized (STORE) {
            STORE.remove(key);
        }
        answer(callback, "success", "undefined");
    }

    private static void answer(JSCallback callback, String result, String data) {
        if (callback != null) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("result", result);
            answer.put("data", data);
            callback.invoke(answer);
        }
    }
}
