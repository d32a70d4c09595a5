/*
 * Runs a Task's doInBackground on the shared ThreadPool executor and posts one of onSuccess,
 * onError or onCancel to the main thread. The handler is bound to the main looper when the class
 * loads, so callbacks always run there whatever thread called execute.
 */
package com.jallenia.customera.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.concurrent.RejectedExecutionException;

/**
 * 在线程池中执行任务，结果回到主线程
 */
public class ThreadPoolUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 线程池拒绝执行时回调 onCancel
     */
    public static <T> void execute(final Task<T> task) {
        try {
            ThreadPool.getExecutor().execute(() -> {
                try {
                    // Any Throwable, including Errors, goes to onError instead of ending the pool
                    // thread.
                    final T result = task.doInBackground();
                    MAIN_HANDLER.post(() -> task.onSuccess(result));
                } catch (final Throwable t) {
                    MAIN_HANDLER.post(() -> task.onError(t));
                }
            });
        } catch (RejectedExecutionException e) {
            // Thrown by execute itself when the pool refuses the task; doInBackground never runs
            // in that case.
            MAIN_HANDLER.post(task::onCancel);
        }
    }

    public abstract static class Task<T> {

        /**
         * May return null; onSuccess then receives null.
         */
        @Nullable
        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(@Nullable T result);

        public abstract void onCancel();

        public abstract void onError(Throwable t);
    }
}
