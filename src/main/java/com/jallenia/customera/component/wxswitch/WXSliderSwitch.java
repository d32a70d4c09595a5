/*
 * Exposes SlideSwitcher to Weex pages. The checked, openColor and closeColor props are forwarded
 * to the view. A change listener is attached when a change handler is registered and removed when
 * it is unregistered. Each settled slide fires change with the new value and also updates the
 * node's checked attribute, so later reads of that prop match the switch.
 */
package com.jallenia.customera.component.wxswitch;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WXSliderSwitch extends WXComponent<SlideSwitcher> {

    private SlideSwitcher.SlideListener mListener;

    public WXSliderSwitch(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance, parent, basicComponentData);
    }

    public WXSliderSwitch(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected SlideSwitcher initComponentHostView(@NonNull Context context) {
        return new SlideSwitcher(context);
    }

    @WXComponentProp(name = "checked")
    public void setSwitchChecked(boolean checked) {
        if (getHostView() != null) {
            // setOpen moves the thumb with no animation and no callback, so setting checked from
            // the page never fires change.
            getHostView().setOpen(checked);
        }
    }

    @WXComponentProp(name = "openColor")
    public void setOpenColor(String color) {
        if (getHostView() != null) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse; the
            // new colour shows at the next redraw.
            getHostView().setOpenColor(Color.parseColor(color));
        }
    }

    @WXComponentProp(name = "closeColor")
    public void setCloseColor(String color) {
        if (getHostView() != null) {
            getHostView().setCloseColor(Color.parseColor(color));
        }
    }

    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        // The listener is created once and reused on later registrations; it is attached only if
        // the host view already exists.
        if (event != null && event.equals("change") && getHostView() != null) {
            if(mListener == null){
                mListener = new SlideSwitcher.SlideListener() {
                    @Override
                    public void onStateChanged(SlideSwitcher switcher, boolean isOpen) {
                        Map<String, Object> value = new HashMap<>(2);
                        value.put("value", isOpen);
                        // The attrs change writes checked back as "true" or "false" so the DOM
                        // attribute follows the user's toggle.
                        Map<String, Object> domChanges = new HashMap<>();
                        Map<String, String> attrsChanges = new HashMap<>();
                        attrsChanges.put("checked", Boolean.toString(isOpen));
                        domChanges.put("attrs", attrsChanges);
                        fireEvent("change", value, domChanges);
                    }
                };
            }
            getHostView().setSlideListener(mListener);
        }
    }

    @Override
    protected void removeEventFromView(String event) {
        super.removeEventFromView(event);
        if (getHostView() != null && "change".equals(event)) {
            // Only the view's reference is cleared; mListener is kept and attached again if change
            // is registered later.
            getHostView().setSlideListener(null);
        }
    }

}
