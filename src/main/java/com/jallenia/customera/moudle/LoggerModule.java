/*
 * Exposes two JS methods that pass a string to MADPLogger, at debug or error level, under the
 * LoggerModule tag.
 */
package com.jallenia.customera.moudle;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import tech.belnevex.core.utils.MADPLogger;

public class LoggerModule extends WXModule {

    private String TAG = "LoggerModule";

    @JSMethod
    public void printdebug(String value) {
        MADPLogger.d(TAG, value);
    }

    @JSMethod
    public void printError(String value) {
        MADPLogger.e(TAG, value);
    }

}
