package com.jallenia.customera;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The application Robolectric makes for tests in place of LeasingCustomerApp. Every start of the app
 * keeps one AsyncTask pool thread for the SDK's endless event loop, and the tests of one JVM share
 * that pool (20 threads), so it is let grow before the app starts its loop.
 */
public class TestLeasingCustomerApp extends LeasingCustomerApp {
    @Override
    public void onCreate() {
        ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).setMaximumPoolSize(Integer.MAX_VALUE);
        super.onCreate();
    }
}
