/*
 * Lets a Weex page watch for device screenshots. Each setScreenStatus call starts a
 * ScreenShotListenManager and reports every detected screenshot to JS as JSON with a "code" and a
 * "msg". The listener is stopped when the activity is destroyed.
 */
package com.jallenia.customera.moudle;

import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.screen.ScreenShotListenManager;
import com.jallenia.customera.utils.WexCallbackUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.utils.MADPLogger;

public class ScreenshotsStatusModule extends WXModule {

    private static final String TAG = "ScreenshotsStatusModule";
    private ScreenShotListenManager screenShotListenManager;

    @JSMethod
    public void setScreenStatus(final JSCallback callback) {
        MADPLogger.d(TAG, "set screen status");
        // Each call replaces the page's listener, which stops when the page is destroyed.
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
        screenShotListenManager = ScreenShotListenManager.newInstance(mWXSDKInstance.getContext());
        screenShotListenManager.startListen();
        // code is "1" with msg "已截屏" when the listener passes a non-empty image path, and "0" with
        // "无截屏" for a null or empty one. The keep-alive call lets one callback receive every later
        // event.
        screenShotListenManager.setListener(imagePath -> {
            JSONObject object = new JSONObject();
            try {
                object.put("code", TextUtils.isEmpty(imagePath) ? "0" : "1");
                object.put("msg", TextUtils.isEmpty(imagePath) ? "无截屏" : "已截屏");
                WexCallbackUtils.invokeStringKeepAliveCallback(object.toString(), callback);
            } catch (JSONException e) {
                // If building the JSON fails, JS still receives an empty string, so the callback
                // is answered.
                WexCallbackUtils.invokeStringKeepAliveCallback("", callback);
            }
        });

    }

    @Override
    public void onActivityDestroy() {
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
    }

}
