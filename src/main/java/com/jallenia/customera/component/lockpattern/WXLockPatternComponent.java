/*
 * Wraps a LockPatternView as a Weex component that takes its look from string props (colours, line
 * width, stealth flags, ratio, a preset pattern) and reports gestures to JavaScript. When the
 * component is bound, a listener is installed on the view. Each new gesture clears the old path
 * and may fire onStart; each finished gesture is turned into a string of cell indexes, stored, and
 * may be sent with onComplete. The onStart and onComplete flags are set only by addEvent. getValue
 * returns the stored string encrypted with a caller timestamp, then empties it, so each pattern
 * can be read once.
 */
package com.jallenia.customera.component.lockpattern;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melvitix.powerenter.util.PEEncryptUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.jallenia.customera.utils.RegularUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belnevex.core.utils.MADPLogger;

public class WXLockPatternComponent extends WXComponent<LockPatternView> {


    /**
     * Gates for the two JS events; a gesture fires an event only if its flag was set by addEvent.
     */
    private   boolean  onComplete=false;
    private   boolean  onStart =false;
    /**
     * Set only inside fireEvent, so it stays unset unless onComplete is registered; getValue
     * consumes it and resets it to an empty string.
     */
    private String valuePattern;//手势的内容值

    public WXLockPatternComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected LockPatternView initComponentHostView(@NonNull Context context) {
        return new LockPatternView(context);
    }

    @Override
    public void bindData(WXComponent component) {
        // The view is reset and a fresh listener replaces any earlier one on every bind.
        super.bindData(component);
        if (getHostView() != null) {
            getHostView().reset();

            getHostView().setOnPatternListener(new LockPatternView.OnPatternListener() {
                @Override
                public void onPatternStart() {
                    //删除路径
                    getHostView().clearPattern();
                    //设置指示点为普通状态
                    getHostView().setPattern(LockPatternView.DisplayMode.DEFAULT);
                    // onStart carries an empty payload; only the fact that drawing began is
                    // reported.
                    if (onStart) {
                        HashMap<String, Object> hashMap = new HashMap<>(2);
                        getInstance().fireEvent(getRef(), "onStart", hashMap);
                    }

                }

                @Override
                public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                    if (pattern == null) {
                        return;
                    }
                    // Indexes are appended with no separator, e.g. cells with indexes 0, 4 and 8
                    // give "048".
                    StringBuffer stringBuffer = new StringBuffer();
                    int i = 0;
                    while (i < pattern.size()) {
                        LockPatternView.Cell cell = pattern.get(i);
                        stringBuffer.append(cell.getIndex());
                        i++;
                    }
                // Storing the value happens inside fireEvent, so with no onComplete listener
                // nothing is kept for getValue.
                if(onComplete)  fireEvent("onComplete",stringBuffer.toString());
                }
            });

        }
    }

    @WXComponentProp(name = "normalColor")
    public void setNormalColor(String normalColor) {
        if (TextUtils.isEmpty(normalColor)) {
            return;
        }
        // Strings that fail the RegularUtils.isHexColor check are logged and dropped before they reach
        // Color.parseColor.
        if (!RegularUtils.isHexColor(normalColor)) {
            MADPLogger.d("normalColor:格式不正确");
            return;
        }
        if (getHostView() != null) {
            getHostView().setDefaultColor(Color.parseColor(normalColor));
        }
    }

    /**
     * Same empty and hex checks as normalColor; values that fail are ignored, so the view keeps
     * its previous colour.
     */
    @WXComponentProp(name = "selectColor")
    public void setSelectColor(String selectColor) {
        if (TextUtils.isEmpty(selectColor)) {
            return;
        }
        if (!RegularUtils.isHexColor(selectColor)) {
            MADPLogger.d("selectColor:格式不正确");
            return;
        }
        if (getHostView() != null) {
            getHostView().setSelectColor(Color.parseColor(selectColor));
        }
    }

    @WXComponentProp(name = "errorColor")
    public void setErrorColor(String errorColor) {
        if (TextUtils.isEmpty(errorColor)) {
            return;
        }        if (!RegularUtils.isHexColor(errorColor)) {
            MADPLogger.d("errorColor:格式不正确");
            return;
        }

        if (getHostView() != null) {
            getHostView().setErrorColor(Color.parseColor(errorColor));
        }
    }

    @WXComponentProp(name = "lineWidth")
    public void setLineWidth(String lineWidth) {
        if (TextUtils.isEmpty(lineWidth)) {
            return;
        }
        if (getHostView() != null) {
            // Float.parseFloat throws NumberFormatException for non-numeric text; empty strings
            // are filtered above.
            getHostView().setLineWidth(Float.parseFloat(lineWidth));
        }
    }

    @WXComponentProp(name = "inStealthMode")
    public void setInStealthMode(String inStealthMode) {
        if (TextUtils.isEmpty(inStealthMode)) {
            return;
        }
        if (getHostView() != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // non-empty value switches stealth mode off.
            getHostView().setInStealthMode(Boolean.parseBoolean(inStealthMode.trim()));
        }
    }

    @WXComponentProp(name = "inStealthWithEventMode")
    public void setInStealthWithEventMode(String inStealthWithEventMode) {
        if (TextUtils.isEmpty(inStealthWithEventMode)) {
            return;
        }
        if (getHostView() != null) {
            getHostView().setInStealthWithEventMode(Boolean.parseBoolean(inStealthWithEventMode.trim()));
        }
    }

    @WXComponentProp(name = "ratio")
    public void setRatio(String ratio) {
        if (TextUtils.isEmpty(ratio)) {
            return;
        }
        if (getHostView() != null) {
            getHostView().setRatio(Float.parseFloat(ratio));
        }
    }

    @WXComponentProp(name = "defaultSelected")
    public void setDefaultSelected(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (getHostView() != null) {
            // The string is handed to the view unparsed; its format is whatever setDefaultPattern
            // expects.
            getHostView().setDefaultPattern(password);
        }
    }

    /**
     * 重置手势
     */
    @JSMethod
    public void clear(){
        if (getHostView() != null) {
            // Only the display mode changes here; unlike onPatternStart, clearPattern is not
            // called.
            getHostView().setPattern(LockPatternView.DisplayMode.DEFAULT);
        }
    }

    /**
     * 手势错误的显示
     */
    @JSMethod
    public void error(){
        if (getHostView() != null) {
            // Turns the current pattern to the error look, usually after the page rejects an
            // onComplete value.
            getHostView().setPattern(LockPatternView.DisplayMode.ERROR);
        }
    }


    @Override
    public void addEvent(String event) {
        super.addEvent(event);
        // Registrations that arrive before the host view exists set no flag, and only onComplete
        // and onStart are recognised here.
        if (getHostView() == null || TextUtils.isEmpty(event)) {
            return;
        }
        // Exact, case-sensitive names; other events are left to the base class.
        if (event.equals("onComplete")) {
            onComplete = true;
        } else if (event.equals("onStart")) {
            onStart = true;
        }
    }


    //记录手势值并触发事件
    private void fireEvent(String event, String text) {
        if (event != null) {
            // The value is saved before the event is sent, so a getValue call made from the
            // onComplete handler already sees it.
            valuePattern = text;
            Map<String, Object> params = new HashMap<>(2);
            params.put("text", text);
            getInstance().fireEvent(getRef(), event, params);
        }
    }


    /**
     * 获取加密后的手势值
     *
     * @param timestamp 时间戳
     * @param callback 回调
     */

    @JSMethod
    public void getValue(String timestamp, String did, JSCallback callback) {
        // An empty timestamp is reported through the callback as an error message, and the stored
        // pattern is kept.
        if (TextUtils.isEmpty(timestamp)) {
            if (callback != null)
                callback.invoke("timestamp 不能为空");
            return;
        }
        if (getHostView() != null && !TextUtils.isEmpty(valuePattern)) {
            if (callback != null)
                callback.invoke(PEEncryptUtil.getTextOfStandardEncrypt(valuePattern, timestamp));
            // Clearing after one read means a second call, before a new gesture, does not invoke
            // the callback.
            valuePattern = "";
        }
    }

}
