// Stand-in for the Weex SDK page instance. There is no JavaScript: renderByUrl only reports an
// empty view, and the page side (what a page's script does) is played through getModule,
// callModuleMethod, createComponent, callComponentMethod and getFiredEvents.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.bridge.WXReflection;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger NEXT_INSTANCE_ID = new AtomicInteger();
    private static final int DEFAULT_VIEWPORT_WIDTH = 750;

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final Map<String, WXComponent> components = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> firedEvents = new HashMap<>();
    private RenderContainer renderContainer;
    private IWXRenderListener renderListener;
    private NestedInstanceInterceptor nestedInstanceInterceptor;
    private WXVContainer rootContainer;
    private String bundleUrl;
    private boolean destroyed;

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    public WXSDKInstance(Context context) {
        this.mContext = context;
        this.mInstanceId = String.valueOf(NEXT_INSTANCE_ID.incrementAndGet());
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    /**
     * Fixed at 750 here, unlike the SDK, where this is the instance's own viewport width and is
     * 750 only until set otherwise.
     */
    public int getInstanceViewPortWidth() {
        return DEFAULT_VIEWPORT_WIDTH;
    }

    public void setRenderContainer(RenderContainer container) {
        this.renderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        this.nestedInstanceInterceptor = interceptor;
    }

    public void setBundleUrl(String url) {
        this.bundleUrl = url;
    }

    /** Component tracking is a performance report of the SDK; there is nothing to track here. */
    public void setTrackComponent(boolean trackComponent) {
    }

    /**
     * No script runs: on the main looper the listener gets the render container (or a new empty
     * view) through onViewCreated, then onRenderSuccess.
     */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        this.bundleUrl = url;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || renderListener == null) {
                    return;
                }
                View view = renderContainer != null ? renderContainer : new FrameLayout(mContext);
                renderListener.onViewCreated(WXSDKInstance.this, view);
                // A new FrameLayout has not been laid out at this point, so it reports a width and
                // height of 0.
                renderListener.onRenderSuccess(WXSDKInstance.this, view.getWidth(), view.getHeight());
            }
        });
    }

    public void onActivityCreate() {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityCreate();
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onActivityCreate();
        }
    }

    public void onActivityResume() {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityResume();
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityPause();
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityStop();
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onActivityStop();
        }
    }

    /** Tells the modules and components, then destroys the instance. */
    public void onActivityDestroy() {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityDestroy();
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Back goes to the page's script on a device; with no script nothing takes it. */
    public boolean onBackPressed() {
        return false;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (WXComponent component : new ArrayList<>(components.values())) {
            component.destroy();
        }
        components.clear();
        modules.clear();
        renderListener = null;
        nestedInstanceInterceptor = null;
        WXSDKManager.getInstance().removeInstance(this);
    }

    public void fireEvent(String ref, String type, Map<String, Object> params) {
        fireEvent(ref, type, params, null);
    }

    /** Records the event's params (an empty map for none) for getFiredEvents. */
    public synchronized void fireEvent(String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        // The ref and domChanges arguments are ignored and no script hears of the event, unlike
        // the SDK, which sends it to the page.
        List<Map<String, Object>> events = firedEvents.get(type);
        if (events == null) {
            events = new ArrayList<>();
            firedEvents.put(type, events);
        }
        events.add(params == null ? new HashMap<String, Object>() : new HashMap<>(params));
    }

    /** Page side: the params of each event of this type fired so far, in order. */
    public synchronized List<Map<String, Object>> getFiredEvents(String type) {
        List<Map<String, Object>> events = firedEvents.get(type);
        return events == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(events);
    }

    /** Page side: the module registered under name, made once for this instance. */
    public WXModule getModule(String name) {
        WXModule module = modules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module registered as " + name);
            }
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make module " + name, e);
            }
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return module;
    }

    /** Page side: calls the module's @JSMethod method (by name or alias) and answers its result. */
    public Object callModuleMethod(String name, String method, Object... args) {
        WXModule module = getModule(name);
        return WXReflection.invoke(module, WXReflection.findJSMethod(module.getClass(), method, args == null ? 0 : args.length), args);
    }

    /**
     * Page side: makes the component registered under tag, its host view (added to the render
     * container when there is one), then applies attrs through its @WXComponentProp setters.
     */
    public WXComponent createComponent(String tag, Map<String, Object> attrs) {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(tag);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component registered as " + tag);
        }
        if (rootContainer == null) {
            rootContainer = new WXVContainer(this, null, new BasicComponentData("_root", "div", null, null));
        }
        BasicComponentData data = new BasicComponentData(String.valueOf(components.size() + 1), tag, attrs, null);
        WXComponent component = newComponent(componentClass, data);
        component.createView();
        View host = component.getHostView();
        if (host != null && renderContainer != null && host.getParent() == null) {
            renderContainer.addView(host);
        }
        components.put(data.mRef, component);
        component.bindData(component);
        return component;
    }

    private WXComponent newComponent(Class<? extends WXComponent> componentClass, BasicComponentData data) {
        try {
            for (Constructor<?> constructor : componentClass.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (types.length == 3 && types[2] == BasicComponentData.class) {
                    return (WXComponent) constructor.newInstance(this, rootContainer, data);
                }
            }
            return componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class, int.class, BasicComponentData.class)
                    .newInstance(this, rootContainer, 0, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make component " + data.mComponentType, e);
        }
    }

    /** Page side: calls a @JSMethod method of a component made by createComponent. */
    public Object callComponentMethod(WXComponent component, String method, Object... args) {
        return WXReflection.invoke(component, WXReflection.findJSMethod(component.getClass(), method, args == null ? 0 : args.length), args);
    }

    public WXComponent getComponent(String ref) {
        return components.get(ref);
    }
}
