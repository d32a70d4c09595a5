package tech.belnevex.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理
 * The activities of the app in creation order (fed by LifecycleTracker), the current one on top.
 */
public class AppManagerDelegate {

    private static final AppManagerDelegate instance = new AppManagerDelegate();

    private final List<Activity> activities = new ArrayList<>();

    private AppManagerDelegate() {
    }

    public static AppManagerDelegate getInstance() {
        return instance;
    }

    /**
     * An activity that is already held is not added twice.
     */
    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes and drops every held activity of that class.
     */
    public void removeActivity(Class<? extends Activity> activityClass) {
        for (Activity activity : snapshot()) {
            if (activity.getClass() == activityClass) {
                finishActivity(activity);
            }
        }
    }

    /**
     * The most recent activity that is not finishing, or null.
     */
    public synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        removeActivity(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every activity, the newest first, which ends the app.
     */
    public void exitApp() {
        List<Activity> all = snapshot();
        for (int i = all.size() - 1; i >= 0; i--) {
            finishActivity(all.get(i));
        }
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activities);
    }
}
