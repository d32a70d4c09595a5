package tech.belnevex.core.http;

import android.app.Application;

import com.taobao.weex.adapter.IWXHttpAdapter;

import tech.belnevex.core.utils.MADPLogger;

/**
 * Keeps the HTTP adapter the app hands to Engine until AppInitializer starts Weex with it. Without
 * an adapter of the app's, Weex keeps its own.
 */
public class HttpAdapterInitializer {

    private static IWXHttpAdapter httpAdapter;

    private final Application application;
    private final IWXHttpAdapter adapter;

    private HttpAdapterInitializer(Application application, IWXHttpAdapter adapter) {
        this.application = application;
        this.adapter = adapter;
    }

    public static HttpAdapterInitializer create(Application application, IWXHttpAdapter adapter) {
        return new HttpAdapterInitializer(application, adapter);
    }

    public void init() {
        MADPLogger.d("HttpAdapterInitializer::init::" + application.getPackageName() + " adapter = " + adapter);
        httpAdapter = adapter;
    }

    public static IWXHttpAdapter getHttpAdapter() {
        return httpAdapter;
    }
}
