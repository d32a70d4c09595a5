package tech.belnevex.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import tech.belnevex.core.utils.EnvironmentConfig;

/**
 * Starts the SDK the way the app does (Engine.initEnvironment from the application, a launcher
 * activity, Engine.startup) and waits for the pages the worker opens. The test classes run on a
 * plain application (@Config), so only the test starts the SDK.
 */
public final class CoreRuntimeTestSupport {

    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private static final List<Activity> stopped = new ArrayList<>();
    private static Activity launcher;

    private CoreRuntimeTestSupport() {
    }

    /**
     * initEnvironment with the port service and a launcher activity, which the event loop waits
     * for; returns once this start's worker is up.
     */
    static Application startEngine(String registryPath, Engine.InitEnvCallback callback) {
        // Each initEnvironment keeps one AsyncTask pool thread for its endless event loop. An app
        // initialises once; the tests of this JVM share one pool (20 threads), so it may grow.
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setMaximumPoolSize(Integer.MAX_VALUE);
        Application application = RuntimeEnvironment.getApplication();
        worker.ServiceWorker previous = Engine.getServiceWorker();
        Engine.setRegistryPath(registryPath);
        Engine.initEnvironment(application, new EnvironmentConfig.Builder()
                .setUsePortService(true).setNeedVerifyProcessInfo(false).build(), callback);
        launcher = build(Activity.class, new Intent(Intent.ACTION_MAIN));
        // the worker of an earlier test stays visible until initEnvironment's own worker is made
        await(() -> Engine.getServiceWorker() != previous);
        return application;
    }

    /**
     * startEngine, Engine.startup and the first page's activity.
     */
    public static <T extends Activity> T startFirstPage(Class<T> page) {
        startEngine("registry.dat", null);
        Engine.startup();
        return build(page, nextStartedActivity());
    }

    static <T extends Activity> T build(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * The controller of an activity, unstarted, for a test that drives its lifecycle itself.
     */
    static <T extends Activity> ActivityController<T> controller(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        controllers.add(controller);
        return controller;
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new IllegalArgumentException("not built here: " + activity);
    }

    static Activity launcher() {
        return launcher;
    }

    /**
     * Destroys the activity without finishing it, as a configuration change does.
     */
    static void destroy(Activity activity) {
        stop(activity);
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) {
                controller.destroy();
            }
        }
    }

    static void stop(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity && !stopped.contains(activity)) {
                controller.pause().stop();
                stopped.add(activity);
            }
        }
    }

    /**
     * The next activity that was started, waiting up to 10 s for the worker's event.
     */
    static Intent nextStartedActivity() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    /**
     * Ends every activity a test built, so the next test starts with an empty activity stack.
     */
    public static void finishAll() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                if (!controller.get().isDestroyed()) {
                    if (!stopped.contains(controller.get())) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                }
            } catch (RuntimeException ignored) {
                // a page that already finished itself
            }
        }
        controllers.clear();
        stopped.clear();
        AppManagerDelegate.getInstance().exitApp();
        Engine.setRegistryPath(null);
        Engine.setCentralUrl(null);
    }
}
