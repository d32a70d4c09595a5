// Stand-in for the Countly analytics SDK (a customised fork): a plain client that keeps its
// settings and the user profile and only logs what it is told; nothing is sent anywhere.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();
    public static final UserData userData = new UserData();

    private volatile boolean initialized;
    private boolean loggingEnabled;
    private IExternalApi externalApi;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public static void onCreate(Activity activity) {
        INSTANCE.log("onCreate " + activity.getClass().getSimpleName());
    }

    public synchronized Countly init(Context context, String serverUrl, String appKey, String clientId, String appId, String appSecret, String deviceId) {
        if (context == null || serverUrl == null || serverUrl.isEmpty()) {
            throw new IllegalArgumentException("valid context and server url are required");
        }
        initialized = true;
        log("init " + serverUrl + " for " + appKey);
        return this;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public synchronized Countly setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    /** Requests go by POST; the stand-in sends none. */
    public Countly setHttpPostForced(boolean forced) {
        return this;
    }

    /** Session update requests; the stand-in sends none. */
    public Countly setDisableUpdateSessionRequests(boolean disable) {
        return this;
    }

    /** Crash reports; the stand-in sends none. */
    public Countly enableCrashReporting() {
        return this;
    }

    public synchronized IExternalApi getExternalApi() {
        return externalApi;
    }

    public synchronized void bindExternalApi(IExternalApi api) {
        externalApi = api;
    }

    public void onStart(Activity activity, String pageName, String funcName, String funcType) {
        log("view start " + pageName + " " + funcName + " " + funcType);
    }

    public void onStop(String pageName, String funcName, String funcType) {
        log("view stop " + pageName + " " + funcName + " " + funcType);
    }

    public void launcheAPP() {
        log("app to foreground");
    }

    public void exitAPP() {
        log("app to background");
    }

    /** A page's own event (id and payload), as ContextModule.recordEvent hands it on. */
    public void recordEvent(String key, String payload) {
        log("event " + key + " " + payload);
    }

    public void loginSave() {
        log("login saved, profile " + (userData.isEmpty() ? "empty" : "set"));
    }

    private synchronized void log(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }
}
