/*
 * Holds one cached thread pool shared by the app, created on first use; the method is synchronized
 * so that parallel first calls share it, and a shut-down pool is replaced.
 */
package com.jallenia.customera.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用共用的后台线程池
 */
public class ThreadPool {

    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
