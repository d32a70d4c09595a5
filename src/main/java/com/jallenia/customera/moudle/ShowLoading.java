/*
 * Exposes loading-animation methods to Weex JavaScript, but every method body is empty, so each
 * call returns without doing anything.
 */
package com.jallenia.customera.moudle;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class ShowLoading extends WXModule {

    private static final String TAG = "ShowLoading";

    @JSMethod
    public void showLoadingAnimation(){

    }

    @JSMethod
    public void removeLoadingAction(){

    }

    @JSMethod
    public void pauseLoadingAction(){

    }

    @JSMethod
    public void stopLoadingAction(){

    }

    @JSMethod
    public void playLoadingAction(){

    }
}
