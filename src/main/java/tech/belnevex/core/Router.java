package tech.belnevex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tech.belnevex.core.utils.MADPLogger;

/**
 * 路由
 * Maps a page type (module) to the activity that shows it, or to a callback, and opens pages with
 * the extras __Path (the page URL) and __Name (the stage).
 */
public class Router {

    public static final String EXTRA_PATH = "__Path";
    public static final String EXTRA_NAME = "__Name";

    private static final Router router = new Router();

    private final Map<String, Class<? extends Activity>> activities = new ConcurrentHashMap<>();
    private final Map<String, RouterCallback> callbacks = new ConcurrentHashMap<>();
    private Context context;

    private Router() {
    }

    public static Router sharedRouter() {
        return router;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void map(String module, Class<? extends Activity> activity) {
        callbacks.remove(module);
        activities.put(module, activity);
    }

    public void map(String module, RouterCallback callback) {
        activities.remove(module);
        callbacks.put(module, callback);
    }

    /**
     * The extras a page of this stage is opened with.
     */
    public static Bundle extras(String path, String name) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PATH, path);
        extras.putString(EXTRA_NAME, name);
        return extras;
    }

    /**
     * Opens the page for the module from the current activity (or, without one, from the
     * application in a new task). False when nothing is mapped to the module.
     */
    public boolean open(String module, Bundle extras, ContextPool.MADContext madContext) {
        RouterCallback callback = callbacks.get(module);
        Activity current = AppManagerDelegate.getInstance().currentActivity();
        Context from = current != null ? current : context;
        if (callback != null) {
            callback.open(from, extras, madContext);
            return true;
        }
        Class<? extends Activity> activity = activities.get(module);
        if (activity == null || from == null) {
            MADPLogger.e("Router::open::no page for module " + module);
            return false;
        }
        Intent intent = new Intent(from, activity);
        intent.putExtras(extras);
        String path = extras.getString(EXTRA_PATH);
        if (path != null && !path.isEmpty()) {
            intent.setData(Uri.parse(path));
        }
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        return true;
    }

    /**
     * A module that opens its stage itself instead of through an activity.
     */
    public interface RouterCallback {
        void open(Context context, Bundle extras, ContextPool.MADContext madContext);
    }
}
