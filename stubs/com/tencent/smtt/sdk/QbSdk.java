// Stand-in for the Tencent X5 SDK entry com.tencent.smtt.sdk.QbSdk: no X5 core is loaded or fetched here (the served
// jar asks Tencent's servers for one at start); the system WebView renders the pages and the file reader reads nothing.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.utils.TbsLogClient;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    private static final String TAG = "QbSdk";

    private static final Map<String, Object> tbsSettings = new HashMap<>();
    private static boolean downloadWithoutWifi;
    private static TbsLogClient tbsLogClient;
    private static TbsListener tbsListener;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean initialized);
    }

    private QbSdk() {
    }

    public static void initTbsSettings(Map<String, Object> settings) {
        tbsSettings.putAll(settings);
    }

    public static void setDownloadWithoutWifi(boolean enabled) {
        downloadWithoutWifi = enabled;
    }

    public static void setTbsLogClient(TbsLogClient client) {
        tbsLogClient = client;
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    /** Whether an X5 core is loaded: never here, the system WebView stands in for it. */
    public static boolean isTbsCoreInited() {
        return false;
    }

    /**
     * Looks for an X5 core and answers on the main thread as the SDK does when none can be had: the core step is
     * over and the views are not X5's. No core is downloaded, so the TbsListener hears nothing.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (tbsLogClient != null) {
            tbsLogClient.i(TAG, "initX5Environment: no X5 core to load or download (settings " + tbsSettings
                    + ", download without wifi " + downloadWithoutWifi + "), the system WebView renders");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCoreInitFinished();
                callback.onViewInitFinished(false);
            }
        });
    }
}
