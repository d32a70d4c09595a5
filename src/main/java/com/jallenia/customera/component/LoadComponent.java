/*
 * Weex component that shows a CustomLottieView and lets page scripts control it.
 * initComponentHostView creates the view and keeps it in mCustomLottieView, and the @JSMethod
 * calls forward to it. play calls onStart, pause and stop both call onStop, and remove and destroy
 * also call clearViews. Every call checks the field first, so a call made before the view exists
 * does nothing.
 */
package com.jallenia.customera.component;

import android.content.Context;

import androidx.annotation.NonNull;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.jallenia.customera.widget.CustomLottieView;

public class LoadComponent extends WXComponent<CustomLottieView> {

    CustomLottieView mCustomLottieView;

    public LoadComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected CustomLottieView initComponentHostView(@NonNull Context context) {
        mCustomLottieView = new CustomLottieView(context);
        return mCustomLottieView;
    }


    @Override
    public void bindData(WXComponent component) {
        super.bindData(component);
    }

    @JSMethod
    public void play(){
        if(mCustomLottieView != null){
            mCustomLottieView.onStart();
        }

    }

    @JSMethod
    public void pause(){
        if(mCustomLottieView != null){
            mCustomLottieView.onStop();
        }
    }

    /**
     * stop makes the same single onStop call as pause, so the two behave identically here.
     */
    @JSMethod
    public void stop(){
        if(mCustomLottieView != null){
            mCustomLottieView.onStop();
        }
    }
    @JSMethod
    public void remove(){
        if(mCustomLottieView != null){
            mCustomLottieView.onStop();
            mCustomLottieView.clearViews();
        }
    }

    /**
     * The base teardown runs first, then the view is stopped and cleared. The field is not reset,
     * so a second call repeats onStop and clearViews.
     */
    @Override
    @JSMethod
    public void destroy() {
        super.destroy();
        if(mCustomLottieView != null){
            mCustomLottieView.onStop();
            mCustomLottieView.clearViews();
        }
    }
}
