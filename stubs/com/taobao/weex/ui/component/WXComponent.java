// Stand-in for the Weex SDK base of a native component: host view, attributes applied through
// @WXComponentProp setters, events handed to the instance and activity lifecycle hooks.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXReflection;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private final WXStyle mStyles;
    private final Set<String> mEvents = new HashSet<>();
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this.mInstance = instance;
        this.mBasicComponentData = basicComponentData;
        this.mStyles = new WXStyle(basicComponentData.getStyles());
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /**
     * Null here, while in the SDK this method is abstract and every component must make its view.
     */
    protected T initComponentHostView(Context context) {
        return null;
    }

    /** Makes the host view, then calls onCreate, as the SDK does when the component is added to the page. */
    public void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
            onCreate();
        }
    }

    public T getHostView() {
        return mHost;
    }

    protected void onCreate() {
    }

    public void bindData(WXComponent component) {
        updateAttrs(component);
    }

    public void updateAttrs(WXComponent component) {
        updateProperties(component.mBasicComponentData.getAttrs());
    }

    /** Applies each attribute through the @WXComponentProp setter of the same name, if any. */
    public void updateProperties(Map<String, Object> attrs) {
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            Method setter = findPropSetter(attr.getKey());
            if (setter != null) {
                WXReflection.invoke(this, setter, attr.getValue());
            }
        }
    }

    private Method findPropSetter(String name) {
        for (Class<?> type = getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(name) && method.getParameterTypes().length == 1) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Only records the type, while the SDK also hooks listeners on the host view for built-in
     * events such as click.
     */
    public void addEvent(String type) {
        mEvents.add(type);
    }

    protected void removeEventFromView(String type) {
        mEvents.remove(type);
    }

    public final void fireEvent(String type, Map<String, Object> params) {
        fireEvent(type, params, null);
    }

    protected final void fireEvent(String type, Map<String, Object> params, Map<String, Object> domChanges) {
        mInstance.fireEvent(getRef(), type, params, domChanges);
    }

    public View detachViewAndClearPreInfo() {
        View view = mHost;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Empty here, while the SDK's destroy releases the host view and the component's listeners.
     */
    public void destroy() {
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mBasicComponentData.mRef;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public WXStyle getStyles() {
        return mStyles;
    }

    public Context getContext() {
        return mInstance.getContext();
    }
}
