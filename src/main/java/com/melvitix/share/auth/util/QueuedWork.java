package com.melvitix.share.auth.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a background thread.
 */
public class QueuedWork {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * Posted to the main looper, so it runs after the caller returns even when the caller is on
     * the main thread.
     */
    public static void runInMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void runInBack(Runnable runnable) {
        background.execute(runnable);
    }
}
