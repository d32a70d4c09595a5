package tech.belnevex.core.utils;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import java.io.InputStream;

import tech.belnevex.core.glide.okhttp.OkHttpUrlLoader;
import tech.belnevex.core.http.HttpAdapterInitializer;
import tech.belnevex.core.weexsupport.module.ContextModule;

/**
 * Starts what the pages need: Weex with the SDK's HTTP adapter and the context module (the same
 * name "context" that web pages use for their bridge), and Glide loading URLs through OkHttp or
 * the engine.
 */
public class AppInitializer {

    public static final String CONTEXT_MODULE_NAME = "context";

    public static void init(Application application) {
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setHttpAdapter(HttpAdapterInitializer.getHttpAdapter())
                .build());
        try {
            WXSDKEngine.registerModule(CONTEXT_MODULE_NAME, ContextModule.class);
        } catch (WXException e) {
            MADPLogger.e("AppInitializer::registerModule " + CONTEXT_MODULE_NAME + " failed: " + e.getMessage());
        }
        Glide.get(application).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
