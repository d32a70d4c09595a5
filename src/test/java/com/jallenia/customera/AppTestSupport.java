package com.jallenia.customera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.CoreRuntimeTestSupport;

/**
 * Starts the app's screens the way the launcher and the worker do, and waits for what they start.
 */
final class AppTestSupport {

    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    private AppTestSupport() {
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /**
     * The next started activity of the given class, waiting up to 10 s; others started before it
     * are skipped.
     */
    static Intent nextStarted(Class<? extends Activity> activity) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void await(BooleanSupplier condition) {
        CoreRuntimeTestSupport.await(condition);
    }

    static void finishAll() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that already ended itself
            }
        }
        controllers.clear();
        AppManagerDelegate.getInstance().exitApp();
    }
}
