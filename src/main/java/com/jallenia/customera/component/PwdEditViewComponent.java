/*
 * Wraps a secure-keyboard password field (PEEditText) as a Weex component that page scripts can
 * configure and drive. initComponentHostView builds the widget and a PEKeyboardAttribute holding
 * defaults. The @WXComponentProp setters then write script attributes into that object or into
 * fields, and bindData hands the attribute object and stored public key to the widget, opening the
 * keyboard if autofocus was set. The @JSMethod functions return the typed length, hash,
 * ciphertext, validity code or strength through callbacks, open, close or clear the keyboard, and
 * encrypt arbitrary text by reflective calls into the widget library's encrypt utility. Length
 * changes reach script as "onTextChange" events only once that event has been registered through
 * addEvent.
 */
package com.jallenia.customera.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.melvitix.powerenter.PEEditText;
import com.melvitix.powerenter.PEKeyboardAttribute;
import com.melvitix.powerenter.listener.PEKeyboardState;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.utils.MADPLogger;

/**
 * The host view type is PEEditText, so every getHostView() call below returns the secure widget,
 * and each caller checks it for null before use.
 */
public class PwdEditViewComponent extends WXComponent<PEEditText> {


    private static final String TAG = PwdEditViewComponent.class.getSimpleName();
    /**
     * Stored from initComponentHostView and cast to Activity in bindData, so the host context must
     * be an Activity. destroy clears it, so px2dip has to run before destroy.
     */
    private Context context;
    /**
     * Single configuration object shared by the prop setters and bindData. Defaults are set in
     * initComponentHostView, and pwdDestroy and onActivityDestroy set it to null, after which no
     * prop setter may run.
     */
    private PEKeyboardAttribute attr;

    /**
     * Read only in bindData, so setting it later does not open the keyboard by itself.
     */
    private boolean autofocus = false;

    /**
     * Gates the keyboard listener's onTextChanged so no event is sent to script until it has
     * registered "onTextChange".
     */
    private boolean onTextChange = false;

    /**
     * Used twice: passed to the widget in bindData and required by getSpecificEncrypt.
     */
    private String publicKey = null;

    private boolean focusable = true;

    /**
     * Defaults to false, so onActivityDestroy leaves the widget alive unless script sets the
     * isDestroyable prop to true.
     */
    private boolean isDestroyable ;

    public PwdEditViewComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected PEEditText initComponentHostView(@NonNull Context context) {

        this.context = context;

        final PEEditText editText = new PEEditText(context);
        attr = new PEKeyboardAttribute();

        // Removes the platform EditText background so the field takes only the look that the Weex
        // styles give it.
        editText.setBackground(null);

        // Keyboard type 0 and mode 0 match the "Full" and "PopupBtn" fallbacks in setKbdType and
        // setKbdMode, and lengths 12 and 6 match the fallbacks in setMaxLength and setMinLength,
        // so an empty prop restores the same value.
        attr.keyboardType = 0;
        attr.kbdRandom = true;
        attr.kbdVibrator = false;
        attr.maxLength = 12;
        attr.minLength = 6;
        attr.keyboardMode = 0;
        attr.encryptType = 0;
        attr.whenMaxCloseKbd = false;
        attr.maskchar = '*';

        attr.clearWhenOpenKbd = true;
        attr.notScrollUp = true;

        editText.setCursorVisible(true);

        // The autofill opt-out API exists only from Android 8.0 (API 26), so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        editText.setKeyboardAnimationSwitch(false);

        // Each touch turns focusable-in-touch-mode back on, and onKeyboardHided turns it off. The
        // field can therefore regain focus only through a touch or a script call. Returning false
        // lets the widget still handle the touch itself.
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.setFocusableInTouchMode(true);

                return false;
            }
        });

        editText.setKeyboardStateListener(new PEKeyboardState() {
            @Override
            public void onKeyboardShowed() {
            }

            @Override
            public void onKeyboardHided(int inputHeight, int realHeight) {
                MADPLogger.e("密码键盘失去焦点");

                // Paired with the touch listener above: after the keyboard hides, the field stops
                // taking focus until the next touch.
                getHostView().setFocusableInTouchMode(false);

            }

            @Override
            public void onTextChanged(int textlength) {
                // The event value is the length as a string, e.g. 7 typed characters send "7".
                if (onTextChange) {
                    fireEvent("onTextChange", String.valueOf(textlength));
                }
            }
        });

        return editText;
    }

    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
        if (getHostView() != null) {
            // Runs after super.bindData, so values the prop setters had written into attr by then
            // are what initialise receives.
            getHostView().initialise(attr, (Activity) this.context);
            updateStyle();

            MADPLogger.i(TAG, "public key : " +publicKey);

            // An empty or null key is skipped and the widget keeps its own default.
            if (!TextUtils.isEmpty(publicKey)) {
                getHostView().setPublicKey(publicKey);
            }

            // show() first sends the "clear" event and then opens the keyboard.
            if (autofocus) {
                show();
            }
        }

    }

    private void updateStyle() {
        if (getHostView() != null) {
            // Font size comes from the Weex style scaled to the instance viewport width and is
            // applied in raw pixels.
            getHostView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WXStyle.getFontSize(getStyles(), getInstance().getInstanceViewPortWidth()));


            //获取字体颜色
            int color = WXResourceUtils.getColor(WXStyle.getTextColor(getStyles()));
            // Integer.MIN_VALUE is treated as "no usable colour", so the widget keeps its current
            // text colour.
            if (color != Integer.MIN_VALUE) {
                getHostView().setTextColor(color);
            }

            if (getStyles().get("textAlign") != null) {
                int align = getTextAlign((String) getStyles().get("textAlign"));
                // START, CENTER and END are all positive, so every result of getTextAlign passes
                // this check. Example: "center" gives Gravity.CENTER (0x11), and OR with
                // CENTER_VERTICAL (0x10) stays 0x11.
                if (align > 0) {
                    getHostView().setGravity(align | Gravity.CENTER_VERTICAL);
                }

            }

            //获取提示字体颜色
            if (getStyles().get("placeholderColor") != null) {
                int placeHolderColor = WXResourceUtils.getColor((String) getStyles().get("placeholderColor"));
                if (placeHolderColor != Integer.MIN_VALUE) {
                    getHostView().setHintTextColor(placeHolderColor);
                }
            }

        }
    }

    /**
     * 文字对齐方式
     */
    private int getTextAlign(String gravity) {
        // Null or empty gives START, and any value other than left, center or right also falls
        // through to START.
        if (TextUtils.isEmpty(gravity)) {
            return Gravity.START;
        }

        int align = Gravity.START;

        switch (gravity) {
            case "left":
                align = Gravity.START;
                break;
            case "center":
                align = Gravity.CENTER;
                break;
            case "right":
                align = Gravity.END;
                break;
        }

        return align;
    }

    @Override
    public void destroy() {
        // Drops the context reference before the base class tears down the component.
        MADPLogger.d("=====密码控件销毁");
        if (context != null) {
            context = null;
        }
        super.destroy();
    }

    @JSMethod
    public void pwdDestroy(){
        if(getHostView()!=null) {
            getHostView().onDestroy();
            attr = null;
        }
    }


    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityDestroy() {
        // Releases the widget on activity destroy only when script opted in through isDestroyable.
        if (getHostView() != null&&isDestroyable) {
            getHostView().onDestroy();
            attr = null;
        }
        super.onActivityDestroy();
    }

    @WXComponentProp(name = "placeholder")
    public void setPlaceHolder(String placeholder) {
        if (getHostView() != null) {
            getHostView().setHint(placeholder);
        }
    }

    /**
     * Matching is case-sensitive after trimming: "Full" gives 0, "Number" gives 1,
     * "LetterAndNumber" gives 2, and empty or anything else gives 0.
     */
    @WXComponentProp(name = "kbdType")
    public void setKbdType(String kbdType) {
        MADPLogger.d(TAG,"kbd type :" +kbdType);
        if (TextUtils.isEmpty(kbdType)) {
            attr.keyboardType = 0;
            return;
        }
        if ("Full".equals(kbdType.trim())) {
            attr.keyboardType = 0;
        } else if ("Number".equals(kbdType.trim())) {
            attr.keyboardType = 1;
        } else if ("LetterAndNumber".equals(kbdType.trim())) {
            attr.keyboardType = 2;
        } else {
            attr.keyboardType = 0;
        }
    }

    @WXComponentProp(name = "maskChar")
    public void setMaskChar(String maskChar) {
        if (TextUtils.isEmpty(maskChar)) {
            attr.maskchar = '*';
            return;
        }
        // Only the first character is kept, e.g. "#x" masks with '#'.
        attr.maskchar = maskChar.toCharArray()[0];
    }

    @WXComponentProp(name = "kbdRandom")
    public void setKbdRandom(String kbdRandom) {
        if (TextUtils.isEmpty(kbdRandom)) {
            attr.kbdRandom = true;
            return;
        }
        // Boolean.valueOf is true only for "true" in any letter case, so "yes" or "1" turns
        // shuffling off.
        attr.kbdRandom = Boolean.valueOf(kbdRandom.trim());
    }

    @WXComponentProp(name = "whenMaxCloseKbd")
    public void setWhenMaxCloseKbd(String prop) {
        if (TextUtils.isEmpty(prop)) {
            attr.whenMaxCloseKbd = false;
            return;
        }
        attr.whenMaxCloseKbd = Boolean.valueOf(prop.trim());
    }

    @WXComponentProp(name = "focusable")
    public void setFocusable(String prop) {
        if (TextUtils.isEmpty(prop)) {
            // An empty value gives false here, while the field's initial value is true.
            focusable = false;
            return;
        }
        focusable = Boolean.valueOf(prop.trim());
    }

    @WXComponentProp(name = "clearWhenOpenKbd")
    public void setClearWhenOpenKbd(String clearWhenOpenKbd) {
        if (TextUtils.isEmpty(clearWhenOpenKbd)) {
            attr.clearWhenOpenKbd = true;
            return;
        }
        attr.clearWhenOpenKbd = Boolean.valueOf(clearWhenOpenKbd.trim());
    }


    @WXComponentProp(name = "notScrollUp")
    public void setNotScrollUp(String notScrollUp) {
        if (TextUtils.isEmpty(notScrollUp)) {
            // An empty value gives false, while initComponentHostView starts it as true.
            attr.notScrollUp = false;
            return;
        }
        attr.notScrollUp = Boolean.valueOf(notScrollUp.trim());
    }

    @WXComponentProp(name = "scrollOffsetValue")
    public void setScrollOffsetValue(String scrollOffsetValue) {
        MADPLogger.e(TAG,"scrollOffsetValue >>> "+scrollOffsetValue);
        if (TextUtils.isEmpty(scrollOffsetValue)) {
            return;
        }
    }


    @WXComponentProp(name = "inScrollView")
    public void setInScrollView(String inScrollView) {
        if (TextUtils.isEmpty(inScrollView)) {
            return;
        }
    }

    @WXComponentProp(name = "kbdVibrator")
    public void setKbdVibrator(String kbdVibrator) {
        if (TextUtils.isEmpty(kbdVibrator)) {
            attr.kbdVibrator = false;
            return;
        }
        attr.kbdVibrator = Boolean.valueOf(kbdVibrator.trim());
    }

    @WXComponentProp(name = "encryptType")
    public void setEncryptType(String encryptType) {
        MADPLogger.i(TAG, "encryptType :" + encryptType);
    }

    @WXComponentProp(name = "maxLength")
    public void setMaxLength(String maxLength) {
        if (TextUtils.isEmpty(maxLength)) {
            attr.maxLength = 12;
            return;
        }
        try {
            // Surrounding spaces are trimmed, e.g. " 8 " gives 8. A non-numeric value falls back
            // to 12.
            attr.maxLength = Integer.parseInt(maxLength.trim());
        } catch (Exception e) {
            MADPLogger.d("maxLength格式异常：" + e.getMessage());
            attr.maxLength = 12;
        }
    }

    @WXComponentProp(name = "minLength")
    public void setMinLength(String minLength) {
        if (TextUtils.isEmpty(minLength)) {
            attr.minLength = 6;
            return;
        }
        try {
            // A non-numeric value falls back to 6, the same as the empty case.
            attr.minLength = Integer.parseInt(minLength.trim());
        } catch (Exception e) {
            MADPLogger.d("minLength：" + e.getMessage());
            attr.minLength = 6;
        }
    }

    @WXComponentProp(name = "accepts")
    public void setAccepts(String accept) {
        if (TextUtils.isEmpty(accept)) {
            // An empty value leaves any previous accepts setting in place.
            return;
        }
        attr.accept = accept;
    }

    @WXComponentProp(name = "autofocus")
    public void setAutofocus(String autofocus) {
        if (TextUtils.isEmpty(autofocus)) {
            // An empty value leaves the current flag unchanged instead of resetting it.
            return;
        }
        this.autofocus = Boolean.parseBoolean(autofocus.trim());
    }

    @WXComponentProp(name = "kbdName")
    public void setKbdName(String name) {
        MADPLogger.d(TAG,"kbd  name :" +name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        attr.name = name;

    }

    @WXComponentProp(name = "publicKey")
    public void setPublicKey(String key) {
        // An empty key is ignored, so an already stored key cannot be cleared through this prop.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        publicKey = key;
    }

    @WXComponentProp(name = "kbdMode")
    public void setKbdMode(String kbdMode) {
        if (TextUtils.isEmpty(kbdMode)) {
            attr.keyboardMode = 0;
            return;
        }
        // The numbers do not follow the order of the checks: "PopupBtn" gives 0, "NoEffect" gives
        // 1, "HighlightBtn" gives 2, and anything else gives 0.
        if ("PopupBtn".equals(kbdMode.trim())) {
            attr.keyboardMode = 0;
        } else if ("HighlightBtn".equals(kbdMode.trim())) {
            attr.keyboardMode = 2;
        } else if ("NoEffect".equals(kbdMode.trim())) {
            attr.keyboardMode = 1;
        } else {
            attr.keyboardMode = 0;
        }

    }

    @WXComponentProp(name = "isDestroyable")
    public void setDestroyable(String destroyable) {
        if (TextUtils.isEmpty(destroyable)) {
            isDestroyable = false;
            return;
        }
        try {
            // Only "true" in any letter case enables release on activity destroy.
            isDestroyable = Boolean.valueOf(destroyable.trim());
        } catch (Exception e) {
            isDestroyable = false;
            e.printStackTrace();
        }

    }


    @JSMethod
    public void getKbdLength(JSCallback jsCallback) {
        if (getHostView() != null) {
            // When the host view is missing the callback is never invoked, so script gets no
            // answer at all.
            jsCallback.invoke(getHostView().getLength());
        }
    }

    @JSMethod()
    public void getKbdContent(JSCallback jsCallback) {
        if (getHostView() != null) {
            // The callback receives the widget's hash of the input, not the plain text.
            jsCallback.invoke(getHostView().getMd5Hash());
        }
    }

    @JSMethod()
    public void getKbdContentType(JSCallback jsCallback) {
        if (getHostView() != null) {
            jsCallback.invoke(getHostView().getCipherContentType());
        }
    }

    @JSMethod()
    public void getValue(JSCallback jsCallback) {
        if (getHostView() != null) {
            // The timestamp comes from the ContextPool entry for the instance's Activity, and the
            // widget uses it when producing the encrypted value.
            String ret = getHostView().getValue(ContextPool.sharedPool().get((Activity) getInstance().getContext()).getTimestamp());
            MADPLogger.i(TAG,"encrypt value ready");

            WexCallbackUtils.invokeStringCallback(ret, jsCallback);
        }
    }

    @JSMethod()
    public void getValueWithTimestamp(String timestamp, JSCallback jsCallback) {
        // An empty timestamp sends an error message through the same callback that normally
        // carries the ciphertext, so script must tell the two apart.
        if (TextUtils.isEmpty(timestamp)) {

            WexCallbackUtils.invokeStringCallback("timestamp 不能为空", jsCallback);
            return;
        }

        MADPLogger.d(TAG,"attr.keyboardType :" +attr.keyboardType);

        if (getHostView() != null) {
            String ret = getHostView().getValue(timestamp);

            MADPLogger.i(TAG,"encrypt value ready");

            WexCallbackUtils.invokeStringCallback(ret, jsCallback);
        }
    }

    @JSMethod()
    public void verify(JSCallback jsCallback) {
        if (getHostView() != null) {
            // The widget's integer validity code is passed to script unchanged.
            int ret = getHostView().cipherValidityVerify();
            MADPLogger.i(TAG, "verify : " + ret);
            jsCallback.invoke(ret);
        }
    }

    @JSMethod()
    public void kbdClose() {
        if (getHostView() != null) {
            getHostView().closeKeyboard();
        }
    }

    @JSMethod
    public void clear() {
        if (getHostView() != null) {
            getHostView().clear();
        }
    }

    @JSMethod()
    public void show() {
        if (getHostView() != null) {
            //清空结果回调
            super.fireEvent("clear",null);

            getHostView().openKeyboard();
        }
    }

    @JSMethod()
    public void setDictionaryFilter(String dictionary) {
        MADPLogger.d(TAG,"data dictionary :" +dictionary);
        if (getHostView() != null) {
            getHostView().setDataDictionary(dictionary);
        }
    }

    @JSMethod()
    public void getContentDegree(JSCallback jsCallback) {
        if(null != jsCallback) {
            if(getHostView() != null) {
                jsCallback.invoke(getHostView().getCipherContentDegree());
            }
        }
    }

    @JSMethod()
    public void getDegree(JSCallback jsCallback) {
        if(null != jsCallback) {
            if(getHostView() != null) {
                // Gives the same result as getContentDegree. Both skip the callback when it is
                // null.
                jsCallback.invoke(getHostView().getCipherContentDegree());
            }
        }
    }

    @JSMethod()
    public void openKeyboard() {
        if (getHostView() != null) {
            getHostView().openKeyboard();
        }
    }

    @JSMethod()
    public void closeKeyboard() {
        if (getHostView() != null) {
            getHostView().closeKeyboard();
        }
    }

    @JSMethod
    public void closeKeyboard(String animationSwitch) {
        if (getHostView() != null) {
            // Only the animation switch changes and the keyboard stays as it is. "0" turns
            // animation off, and any other value, null included, turns it on.
            if("0".equals(animationSwitch)) {
                getHostView().setKeyboardAnimationSwitch(false);
            } else {
                getHostView().setKeyboardAnimationSwitch(true);
            }
        }
    }

    @JSMethod()
    public void getStandarEcrypt(String text, String timestamp, JSCallback jsCallback){
        MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"timestamp:"+timestamp+" ,JSCallback:"+jsCallback);

        if (TextUtils.isEmpty(text)) {
            MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"text 不能为空");
            if (jsCallback != null) {
                jsCallback.invoke("加密字符串 不能为空");
            }
            return;
        }

        if (TextUtils.isEmpty(timestamp)) {
            MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"timestamp 不能为空");
            if (jsCallback != null) {
                jsCallback.invoke("时间戳 不能为空");
            }
            return;
        }

        try {
            // The class and method are looked up by name at run time, so a widget library without
            // them is reported to the callback as exception text instead of failing to link.
            Class<?> cls = Class.forName("com.melvitix.powerenter.util.PEEncryptUtil");
            Object result;
            Method method = cls.getMethod("getTextOfStandardEncrypt", String.class, String.class);
            method.setAccessible(true);

            // The target is null because getTextOfStandardEncrypt is called as a static method.
            result = method.invoke(null, text, timestamp);

            // A null result is reported with a fixed message, so script always gets a string when
            // a callback was given.
            if(result != null && jsCallback != null){
                jsCallback.invoke(result.toString());
            }else{
                MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"标准加密result::"+"无结果");
                if (jsCallback != null) {
                    jsCallback.invoke("未得到密文");
                }
            }
        } catch (ClassNotFoundException e) {
            MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"标准加密异常,无PEEncryptUtil类:"+e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(e.toString());
            }
        } catch (NoSuchMethodException e) {
            MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"标准加密，密码键盘没有getTextStandardEncrypt方法:"+e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(e.toString());
            }
        } catch (Exception e) {
            MADPLogger.d("PwdEditComponent::getStandarEcrypt::"+"标准加密异常:"+e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(e.toString());
            }
        }
    }

    @JSMethod()
    public void getSpecificEncrypt(String text, String timestamp, JSCallback jsCallback) {
        MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"timestamp:"+timestamp+" ,JSCallback:"+jsCallback);

        if (TextUtils.isEmpty(text)) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"text 不能为空");
            if (jsCallback != null) {
                jsCallback.invoke("加密字符串 不能为空");
            }
            return;
        }

        if (TextUtils.isEmpty(timestamp)) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"timestamp 不能为空");
            if (jsCallback != null) {
                jsCallback.invoke("时间戳 不能为空");
            }
            return;
        }

        // Unlike getStandarEcrypt, this path also needs the public key stored by the publicKey
        // prop.
        if (TextUtils.isEmpty(publicKey)) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"未设定公钥publicKey");
            if (jsCallback != null) {
                jsCallback.invoke("未设定公钥publicKey");
            }
            return;
        }

        try {
            Class<?> cls = Class.forName("com.melvitix.powerenter.util.PEEncryptUtil");
            Object result;
            // The fourth argument is attr.encryptType. In this class only initComponentHostView
            // writes it, setting it to 0.
            Method method = cls.getMethod("getTextOfDoubleEncrypt", String.class, String.class, String.class,int.class);
            method.setAccessible(true);

            result = method.invoke(null, text, timestamp, publicKey,attr.encryptType);

            if(result != null && jsCallback != null){
                jsCallback.invoke(result.toString());
            }else{
                MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"加密result::"+"无结果");
                if (jsCallback != null) {
                    jsCallback.invoke("未得到密文");
                }
            }

        } catch (ClassNotFoundException e) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"加密异常,无PEEncryptUtil类:"+e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(e.toString());
            }
        } catch (NoSuchMethodException e) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"加密，密码键盘没有getTextSpecificEncrypt方法:"+e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(e.toString());
            }
        } catch (Exception e) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::"+"加密异常:"+e.getMessage());
            if (jsCallback != null) {
                jsCallback.invoke(e.toString());
            }
        }
    }



    @Override
    public void addEvent(String type) {
        super.addEvent(type);
        if (getHostView() != null) {

            if (!TextUtils.isEmpty(type) && type.equals("onTextChange")) {
                onTextChange = true;
            }
        }
    }
    private void fireEvent(String type, String val) {
        if (type != null ) {

            // Both the event params and the "attrs.value" DOM change carry the same length string,
            // e.g. "5" after five characters. show uses super.fireEvent, so this payload shape
            // applies only to onTextChange.
            Map<String, Object> params = new HashMap<>(2);
            params.put("textlength", val);

            Map<String, Object> domChanges = new HashMap<>();
            Map<String, Object> attrsChanges = new HashMap<>();

            attrsChanges.put("value", val);
            domChanges.put("attrs", attrsChanges);

            WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, domChanges);
        }
    }
    /**
     * Rounds half up by adding 0.5 before truncating: 25 px at density 2.0 gives 12.5 + 0.5 = 13
     * dp.
     */
    public int px2dip(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


}
