/*
 * Password field for Weex pages, backed by a PEEditTextFloat and its keyboard.
 * initComponentHostView creates the view and a PEKeyboardAttribute filled with defaults, and the
 * @WXComponentProp setters overwrite fields of that attribute. bindData then hands the attribute
 * to the view through initialise and applies the styles, the stored public key and autofocus. The
 * @JSMethod calls either read the input in derived forms (length, MD5 hash, cipher, degree) or
 * drive the keyboard, and two encryption calls reach PEEncryptUtil through reflection. Each change
 * in input length is pushed to JS as an onTextChange event.
 */
package com.jallenia.customera.component;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.melvitix.powerenter.PEKeyboardAttribute;
import com.melvitix.powerenter.floating.PEEditTextFloat;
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
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXResourceUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.utils.MADPLogger;

/**
 * 密码控件
 */
public class PwdEditDialogComponent extends WXComponent<PEEditTextFloat> {

    /**
     * This tag is used by the MADPLogger call in setEncryptType.
     */
    private static final String TAG = "PwdEditDialogComponent";

    /**
     * attr is built with defaults in initComponentHostView, changed by the prop setters, and
     * passed to the view in bindData. onActivityDestroy sets it to null when isDestroyable is
     * true.
     */
    private PEKeyboardAttribute attr;

    /**
     * This flag is read only in bindData. When it is true, the keyboard is opened through show,
     * which also fires a clear event to JS.
     */
    private boolean autofocus = false; //是否自动聚焦

    private boolean onTextChange = false; //是否通告输入长度

    /**
     * publicKey stays null until the publicKey prop supplies a non-empty value. bindData passes it
     * to the view, and getSpecificEncrypt answers with an error text while it is empty.
     */
    private String publicKey = null; //公钥加密

    /**
     * The context is captured in initComponentHostView and cast to Activity in bindData, so the
     * host must be created with an Activity context. destroy sets it back to null.
     */
    private Context context;

    /**
     * isDestroyable defaults to false, so onActivityDestroy leaves the view and attr untouched
     * unless the isDestroyable prop read "true".
     */
    private boolean isDestroyable;

    public PwdEditDialogComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected PEEditTextFloat initComponentHostView(@NonNull Context context) {
        this.context = context;
        PEEditTextFloat peEditText = new PEEditTextFloat(context);
        attr = new PEKeyboardAttribute();

        // These defaults match the values the prop setters fall back to on empty input: max length
        // 12, min length 6, mask '*', random key layout on, no vibration, and the keyboard cleared
        // on open.
        peEditText.setBackground(null);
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

        peEditText.setCursorVisible(true);
        // setImportantForAutofill exists only from API 26 on, so older devices skip the call.
        // Marking the field NO keeps autofill services from handling the password.
        if(Build.VERSION.SDK_INT>=26){
            peEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        // Each length change goes to the private fireEvent below. For example, a length of 3 is
        // sent as "3". The show and hide callbacks are left empty.
        peEditText.setKeyboardStateListener(new PEKeyboardState() {
            @Override
            public void onTextChanged(int textlength) {
                // This event fires on every change, whether or not addEvent has seen an
                // onTextChange listener.
                fireEvent("onTextChange", String.valueOf(textlength));
            }

            @Override
            public void onKeyboardShowed() {

            }

            @Override
            public void onKeyboardHided(int inputHeight, int realHeight) {

            }
        });

        return peEditText;
    }


    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);

        if(getHostView() != null){
            // initialise receives attr as the prop setters left it. The cast throws
            // ClassCastException if context is not an Activity. Styles, the public key and
            // autofocus are then applied to the initialised view in that order.
            getHostView().initialise(attr,(Activity) context);

            updateStyle();

            // If the key is empty or absent, the view gets no key, and getSpecificEncrypt will
            // answer with an error text.
            if(!TextUtils.isEmpty(publicKey)){
                getHostView().setPublicKey(publicKey);
            }

            if(autofocus){
                show();
            }
        }
    }

    /**
     * 更新样式
     */
    private void updateStyle(){
        // Font size is set in pixels, computed from the styles and the instance viewport width.
        // Text color, alignment and placeholder color are each applied only when their style value
        // is present and usable.
        if(getHostView() != null){
            //字号
            getHostView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WXStyle.getFontSize(getStyles(),getInstance().getInstanceViewPortWidth()));

            //字体颜色
            int fontColor = WXResourceUtils.getColor(WXStyle.getTextColor(getStyles()));
            // Integer.MIN_VALUE is treated as "no usable color", so a missing or unparsable color
            // leaves the view's current text color in place.
            if(fontColor != Integer.MIN_VALUE){
                getHostView().setTextColor(fontColor);
            }


            //文本对齐属性
            if(getStyles().get("textAlign") != null){
                int textAlign = getTextAlign((String) getStyles().get("textAlign"));
                // Every value getTextAlign returns is positive, and it is ORed with
                // CENTER_VERTICAL. For example, "right" gives END | CENTER_VERTICAL.
                if(textAlign > 0){
                    getHostView().setGravity(Gravity.CENTER_VERTICAL | textAlign);
                }
            }


            //占位文本颜色
            if(getStyles().get("placeholderColor") != null){
                int hintColor = WXResourceUtils.getColor((String)getStyles().get("placeholderColor"));
                // The same Integer.MIN_VALUE check applies here, so a bad placeholderColor keeps
                // the current hint color.
                if(hintColor != Integer.MIN_VALUE){
                    getHostView().setHintTextColor(hintColor);
                }
            }


        }
    }

    /**
     * 获取对齐方式对应的Gravity
     */
    private int getTextAlign(String align){

        // Matching is exact and case-sensitive. Empty input, unknown words such as "justify", and
        // "Center" with a capital all give START.
        if(TextUtils.isEmpty(align)){
            return Gravity.START;
        }

        int textAlign = Gravity.START;
        if(align.equals("left")){
            textAlign = Gravity.START;
        }else if(align.equals("center")){
            textAlign = Gravity.CENTER;
        }else if(align.equals("right")){
            textAlign = Gravity.END;
        }

        return textAlign;
    }


    @Override
    public void destroy() {
            // destroy only drops the stored context before the base teardown. The keyboard view's
            // own onDestroy is called in onActivityDestroy, not here.
            WXLogUtils.d("=====密码控件销毁");
            if(context != null){
                context = null;
            }
            super.destroy();
    }


    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityDestroy() {

        // The view's onDestroy runs only when the isDestroyable prop was true. Otherwise the view
        // and attr outlive the activity's destruction.
        if(getHostView() != null && isDestroyable) {

            getHostView().onDestroy();

            attr = null;
        }
        super.onActivityDestroy();
    }


    @WXComponentProp(name = "placeholder")
    public void setPlaceHolder(String placeHolder){
        if(getHostView() != null){
            getHostView().setHint(placeHolder);
        }
    }

    @WXComponentProp(name = "kbdType")
    public void setKbdType(String kbdType){
        // Keyboard names map to keyboardType codes: "Full" gives 0, "Number" gives 1 and
        // "LetterAndNumber" gives 2, after trimming surrounding spaces. Empty or unknown names,
        // such as a lower-case "number", give 0.
        if(TextUtils.isEmpty(kbdType)){
            attr.keyboardType = 0 ;
            return;
        }


        if("Full".equals(kbdType.trim())){
            attr.keyboardType = 0 ;
        }else if("Number".equals(kbdType.trim())){
            attr.keyboardType = 1 ;
        }else if("LetterAndNumber".equals(kbdType.trim())){
            attr.keyboardType = 2 ;
        }else {
            attr.keyboardType = 0 ;
        }

    }

    @WXComponentProp(name = "maskChar")
    public void setMaskChar(String maskChar){
        // Only the first character is used, so "#x" masks with '#'. Empty input restores '*'.
        if(TextUtils.isEmpty(maskChar)){
            attr.maskchar = '*' ;
        }else{
            char[] chars = maskChar.toCharArray();
            attr.maskchar = chars[0]  ;
        }
    }

    @WXComponentProp(name = "kbdRandom")
    public void setKbdRandom(String kbdRandom){
        if(TextUtils.isEmpty(kbdRandom)) {
            attr.kbdRandom = true;
        }else{
            // Boolean.valueOf returns true only for "true" in any letter case, so "yes" or "1"
            // turns the random key layout off.
            attr.kbdRandom = Boolean.valueOf(kbdRandom.trim());
        }
    }


    @WXComponentProp(name = "whenMaxCloseKbd")
    public void setWhenMaxCloseKbd(String whenMaxCloseKbd){
        // The same parsing rule applies as for kbdRandom, but empty input means false.
        if(TextUtils.isEmpty(whenMaxCloseKbd)) {
            attr.whenMaxCloseKbd = false;
        }else{
            attr.whenMaxCloseKbd = Boolean.valueOf(whenMaxCloseKbd.trim());
        }
    }

    // 设置打开键盘时是否清空（默认true）
    @WXComponentProp(name = "clearWhenOpenKbd")
    public void setClearWhenOpenKbd(String clearWhenOpenKbd){
        // Empty input restores the default true. Any other text gives true only if it reads
        // "true", ignoring case.
        if(TextUtils.isEmpty(clearWhenOpenKbd)) {
            attr.clearWhenOpenKbd = true;
        }else{
            attr.clearWhenOpenKbd = Boolean.valueOf(clearWhenOpenKbd.trim());
        }
    }

    // 键盘弹出显示位置优化（默认false）
    @WXComponentProp(name = "notScrollUp")
    public void setNotScrollUp(String notScrollUp){
        if(TextUtils.isEmpty(notScrollUp)) {
            attr.notScrollUp = false;
        }else{
            attr.notScrollUp = Boolean.valueOf(notScrollUp.trim());
        }
    }

    // 暂不处理该属性
    @WXComponentProp(name = "inScrollView")
    public void setInScrollView(String inScrollView){
        if(TextUtils.isEmpty(inScrollView)) {
            return;
        }
    }

    /**
     * 敲键盘是否震动,默认不震动
     * @param kbdVibrator
     */
    @WXComponentProp(name = "kbdVibrator")
    public void setKbdVibrator(String kbdVibrator){

        if(TextUtils.isEmpty(kbdVibrator)) {
            attr.kbdVibrator = false;
        }else{
            attr.kbdVibrator = Boolean.valueOf(kbdVibrator.trim());
        }

    }

    /**
     * 仅记录传入的加密类型，attr.encryptType 保持不变
     * @param encryptType
     */
    @WXComponentProp(name = "encryptType")
    public void setEncryptType(String encryptType){
        MADPLogger.i(TAG,"encryptType :" + encryptType);
    }

    @WXComponentProp(name = "maxLength")
    public void setMaxLength(String maxLength){
        // Empty or non-numeric text, such as "12a", falls back to 12. A parsed value is stored as
        // is, with no comparison against minLength.
        if(TextUtils.isEmpty(maxLength)) {
            attr.maxLength = 12;
        }else{
            try{
                attr.maxLength = Integer.parseInt(maxLength.trim());
            }catch (Exception e){
                WXLogUtils.d("maxLength格式异常：" + e.getMessage());
                attr.maxLength = 12;
            }

        }

    }

    @WXComponentProp(name = "minLength")
    public void setMinLength(String minLength){
        // This follows the same rule as maxLength, with 6 as the fallback. For example, " 8 " is
        // trimmed and parses as 8.
        if(TextUtils.isEmpty(minLength)) {
            attr.minLength = 6;
        }else{
            try{
                attr.minLength = Integer.parseInt(minLength.trim());
            }catch (Exception e){
                WXLogUtils.d("minLength：" + e.getMessage());
                attr.minLength = 6;
            }

        }
    }


    @WXComponentProp(name = "accepts")
    public void setAccepts(String accepts){
        // Empty input keeps the earlier accept value instead of clearing it. kbdName and publicKey
        // follow the same rule.
        if(TextUtils.isEmpty(accepts)) {
            return;
        }else{
            attr.accept = accepts;
        }
    }

    @WXComponentProp(name = "autofocus")
    public void setAutofocus(String autofocus){

        if(TextUtils.isEmpty(autofocus)) {
            return;
        }else{
            // parseBoolean gives true only for "true", ignoring case. Empty input keeps the
            // earlier value, which bindData reads.
            this.autofocus = Boolean.parseBoolean(autofocus.trim());
        }
    }

    @WXComponentProp(name = "kbdName")
    public void setKbdName(String kbdName) {
        if(TextUtils.isEmpty(kbdName)) {
           return;
        }else{
            attr.name = kbdName;
        }
    }

    /**
     * 设置加密用的公钥
     * @param publicKey
     */
    @WXComponentProp(name = "publicKey")
    public void setPublicKey(String publicKey) {

        if(TextUtils.isEmpty(publicKey)) {
            return;
        }else{
            // The key is only stored here and not sent to the view. bindData passes it on, and
            // getSpecificEncrypt reads it at call time.
            this.publicKey = publicKey;
        }
    }

    @WXComponentProp(name = "kbdMode")
    public void setKbdMode(String kbdMode){
        if(TextUtils.isEmpty(kbdMode)){
            attr.keyboardMode = 0 ;
            return;
        }


        // The codes are not in the order of the branches: "PopupBtn" gives 0, "NoEffect" gives 1
        // and "HighlightBtn" gives 2. Empty or unknown names give 0.
        if("PopupBtn".equals(kbdMode.trim())){
            attr.keyboardMode = 0 ;
        }else  if("HighlightBtn".equals(kbdMode.trim())){
            attr.keyboardMode = 2 ;
        }else  if("NoEffect".equals(kbdMode.trim())){
            attr.keyboardMode = 1 ;
        }else {
            attr.keyboardMode = 0 ;
        }
    }

    @WXComponentProp(name = "isDestroyable")
    public void setDestroyable(String value){
        if(TextUtils.isEmpty(value)){
            this.isDestroyable = false;
        }else {
            try {
                // Any text other than "true", ignoring case, leaves isDestroyable false.
                this.isDestroyable = Boolean.valueOf(value.trim());
            }catch (Exception e){
                this.isDestroyable = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取密码输入长度   同步
     * @param callback
     */
    @JSMethod
    public void getKbdLength(JSCallback callback) {
        // When the host view is missing, the callback is never invoked, so the JS side gets no
        // answer. Every query method below follows the same rule.
        if(getHostView() != null){
            int length = getHostView().getLength();
            callback.invoke(length);
        }
    }

    /**
     * 返回密码MD5显示加密密文   同步
     * @param callback
     */
    @JSMethod
    public void getKbdContent(JSCallback callback){
        if(getHostView() != null) {
            // The callback receives the view's MD5 hash of the input, never the input itself.
            String result = getHostView().getMd5Hash();
            callback.invoke(result);
        }
    }

    /**
     * 获取密码密文
     * @param callback
     */
    @JSMethod
    public void getKbdContentType(JSCallback callback){
        if(getHostView() != null) {
            int result = getHostView().getCipherContentType();
            callback.invoke(result);
        }
    }

    /**
     * 获取当前页面时间戳下密码密文
     * @param callback
     */
    @JSMethod
    public void getValue(JSCallback callback){
        if(getHostView() == null){
            return;
        }
        // The instance context is cast to Activity, and the timestamp that ContextPool keeps for
        // that activity is passed to the view. The cipher is therefore bound to the current page's
        // timestamp, whereas getValueWithTimestamp uses a timestamp the caller supplies.
        Activity activity = (Activity) getInstance().getContext();
        callback.invoke(getHostView().getValue(ContextPool.sharedPool().get(activity).getTimestamp()));
    }


    @JSMethod
    public void getValueWithTimestamp(String timeStamp,JSCallback callback){
        // An empty timestamp is answered with an error text through the same callback that
        // normally carries the cipher, so the caller can only tell the two apart by content.
        if(TextUtils.isEmpty(timeStamp)){
            if(callback != null){
                callback.invoke("timestamp 不能为空");
            }
            return;
        }

        if(getHostView() != null && callback != null) {
            callback.invoke(getHostView().getValue(timeStamp));
        }
    }


    /**
     * 校验密码密文有效性
     * @param callback
     */
    @JSMethod
    public void verify(JSCallback callback) {
        if(getHostView() != null){
            // Whatever object the view returns is passed to JS unchanged.
            Object object = getHostView().cipherValidityVerify();
            callback.invoke(object);
        }
    }


    /**
     * 关闭键盘
     */
    @JSMethod
    public void kbdClose() {
        if(getHostView() != null){
            getHostView().closeKeyboard();
        }
    }

    /**
     * 清除所有输入
     */
    @JSMethod
    public void clear() {
        if(getHostView() != null) {
            getHostView().clear();
        }
    }


    /**
     * 触发clear事件并打开键盘
     */
    @JSMethod
    public void show() {
        if(getHostView() != null) {
            // The "clear" event is fired to JS with no data before the keyboard opens. This method
            // does not call the view's clear.
            super.fireEvent("clear",null);
            getHostView().openKeyboard();
        }
    }

    /**
     * 设置控件对应的字典信息
     * @param data
     */
    @JSMethod
    public void setDictionaryFilter(String data) {
        if(getHostView() != null) {
            getHostView().setDataDictionary(data);
        }
    }

    @JSMethod
    public void getContentDegree(JSCallback callback){
        if(callback != null && getHostView() != null){
            // getContentDegree and getDegree make the same call and return the same string under
            // two names.
            String contentDegree =  getHostView().getCipherContentDegree();
            callback.invoke(contentDegree);
        }
    }


    @JSMethod
    public void getDegree(JSCallback callback){
        if(callback != null && getHostView() != null) {
            String contentDegree = getHostView().getCipherContentDegree();
            callback.invoke(contentDegree);
        }
    }

    /**
     * 打开键盘
     */
    @JSMethod
    public void openKeyboard() {
        if(getHostView() != null){
            getHostView().openKeyboard();
        }
    }

    /**
     * 关闭键盘
     */
    @JSMethod
    public void closeKeyboard() {
        if(getHostView() != null){
            getHostView().closeKeyboard();
        }
    }

    @JSMethod
    public void closeKeyboard(String value) {
        // Weex keeps one method per name, so either overload may answer closeKeyboard.
        closeKeyboard();
    }

    /**
     * 标准加密
     * @param text
     * @param timestamp
     * @param callback
     */
    @JSMethod
    public void getStandarEcrypt(String text,String timestamp,JSCallback callback){
        WXLogUtils.d("PwdEditComponent::getStandarEcrypt::timestamp:"+timestamp+" ,JSCallback:"+callback);
        // Every failure, including an empty argument, goes back to JS as plain text through the
        // callback, so results and errors share one channel.
        if(TextUtils.isEmpty(text)){
            WXLogUtils.d("PwdEditComponent::getStandarEcrypt::text 不能为空");
            if(callback != null){
                callback.invoke("加密字符串 不能为空");
            }
            return;
        }

        if(TextUtils.isEmpty(timestamp)){
            WXLogUtils.d("PwdEditComponent::getStandarEcrypt::timestamp 不能为空");
            if(callback != null){
                callback.invoke("时间戳 不能为空");
            }
            return;
        }


        try {
            // The class and method are looked up by name at run time. If either is missing, the
            // exception's text is sent to the callback instead of failing the call.
            Class c = Class.forName("com.melvitix.powerenter.util.PEEncryptUtil");
            Method method = c.getMethod("getTextOfStandardEncrypt",new Class[]{String.class,String.class});
            method.setAccessible(true);
            // The receiver is null because the method is invoked as static with (text, timestamp).
            Object result = method.invoke(null,text,timestamp);
            // A null result or a null callback both lead to the else branch. With a null callback,
            // only the log line runs there.
            if(result != null && callback != null){
                callback.invoke(result.toString());
            }else {
                WXLogUtils.d("PwdEditComponent::getStandarEcrypt 标准加密result::无结果");
                if(callback != null){
                    callback.invoke("未得到密文");
                }
            }
        } catch (ClassNotFoundException e) {
            WXLogUtils.d("PwdEditComponent::getStandarEcrypt::标准加密异常,无PEEncryptUtil类:"+e.getMessage());
            if(callback != null){
                callback.invoke(e.toString());
            }
        } catch (NoSuchMethodException e) {
            WXLogUtils.d("PwdEditComponent::getStandarEcrypt::标准加密，密码键盘没有getTextStandardEncrypt方法:"+e.getMessage());
            if(callback != null){
                callback.invoke(e.toString());
            }
        }catch (Exception e){
            WXLogUtils.d("PwdEditComponent::getStandarEcrypt::标准加密异常:"+e.getMessage());
            if(callback != null){
                callback.invoke(e.toString());
            }
        }
    }


    /**
     * 加密接口
     * @param text 加密明文
     * @param timestamp 加密时间戳
     * @param callback 回调函数
     */
    @JSMethod
     public void getSpecificEncrypt(String text,String timestamp,JSCallback callback){

        MADPLogger.d("PwdEditComponent::getSpecificEncrypt::timestamp:"+timestamp+" ,JSCallback:"+callback);

        if(TextUtils.isEmpty(text)){
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::text 不能为空");
            if(callback != null){
                callback.invoke("加密字符串 不能为空");
            }
            return;
        }

        if(TextUtils.isEmpty(timestamp)){
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::timestamp 不能为空");
            if(callback != null){
                callback.invoke("时间戳 不能为空");
            }
            return;
        }

        // The key is checked before the lookup because it is the third argument of the double
        // encryption.
        if(TextUtils.isEmpty(this.publicKey)){
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::未设定公钥publicKey");
            if(callback != null){
                callback.invoke("未设定公钥publicKey");
            }
            return;
        }


        try {
            Class c = Class.forName("com.melvitix.powerenter.util.PEEncryptUtil");
            Method method = c.getMethod("getTextOfDoubleEncrypt",new Class[]{String.class,String.class,String.class,int.class});
            method.setAccessible(true);
            // attr.encryptType stays 0 from initComponentHostView because setEncryptType only
            // logs. The int is auto-boxed to match the int.class parameter.
            Object result = method.invoke(null,text,timestamp,publicKey,attr.encryptType);
            if(result != null && callback != null){
                callback.invoke(result.toString());
            }else {
                MADPLogger.d("PwdEditComponent::getSpecificEncrypt 加密result::无结果");
                if(callback != null){
                    callback.invoke("未得到密文");
                }
            }
        } catch (ClassNotFoundException e) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::加密异常,无PEEncryptUtil类:"+e.getMessage());
            if(callback != null){
                callback.invoke(e.toString());
            }
        } catch (NoSuchMethodException e) {
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::加密，密码键盘没有getTextSpecificEncrypt方法:"+e.getMessage());
            if(callback != null){
                callback.invoke(e.toString());
            }
        }catch (Exception e){
            MADPLogger.d("PwdEditComponent::getSpecificEncrypt::加密异常:"+e.getMessage());
            if(callback != null){
                callback.invoke(e.toString());
            }
        }
    }


    /**
     * 记录是否监听了输入长度变化事件
     */
    @Override
    public void addEvent(String eventName) {
        super.addEvent(eventName);
        // Only a non-empty "onTextChange" while the host view exists sets the flag. Other event
        // names are only registered with the base above.
        if (getHostView()!= null) {
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            if (eventName.equals("onTextChange")) {
                this.onTextChange = true;
            }
        }
    }

    /**
     * 触发js的change方法
     * @param eventName
     * @param textlength
     */
    private void fireEvent(String eventName,String textlength) {

        if (eventName == null) {
            return;
        }

        // The length is sent twice: as textlength in the event parameters and as the value
        // attribute in domChanges. For example, a length of 4 gives {textlength:"4"} and attrs
        // {value:"4"}.
        Map<String, Object> param = new HashMap<>(2);
        param.put("textlength", textlength);
        Map<String, Object> domChanges =  new HashMap<>();
        Map<String, Object> attrsChanges = new HashMap<>();
        attrsChanges.put("value",textlength);
        domChanges.put("attrs", attrsChanges);
        // The event is sent through WXSDKManager with this component's instance id and ref, so the
        // attrs change travels along with the event.
        WXSDKManager.getInstance().fireEvent(getInstanceId(),getRef(),eventName,param,domChanges);
    }

}
