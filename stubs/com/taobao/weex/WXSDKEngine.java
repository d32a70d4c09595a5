// Stand-in for the Weex SDK entry point: keeps module and component registrations and the adapters
// handed over at start-up. There is no JavaScript engine.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();
    private static volatile boolean initialized;
    private static IWXHttpAdapter httpAdapter;

    /** A later call keeps what an earlier one set unless its config brings a new adapter. */
    public static synchronized void initialize(Application application, InitConfig config) {
        if (config != null && config.getHttpAdapter() != null) {
            httpAdapter = config.getHttpAdapter();
        }
        // The SDK's own page storage, which pages require as "storage".
        modules.put("storage", WXStorageModule.class);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static IWXHttpAdapter getIWXHttpAdapter() {
        return httpAdapter;
    }

    public static synchronized boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(name) || moduleClass == null) {
            throw new WXException("invalid module registration: " + name);
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static synchronized boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (TextUtils.isEmpty(type) || componentClass == null) {
            throw new WXException("invalid component registration: " + type);
        }
        components.put(type, componentClass);
        return true;
    }

    static synchronized Class<? extends WXModule> getModuleClass(String name) {
        return modules.get(name);
    }

    static synchronized Class<? extends WXComponent> getComponentClass(String type) {
        return components.get(type);
    }
}
