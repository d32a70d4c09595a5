/*
 * Shared string keys and values for callback results: message keys, an ok code, a flag, status
 * values and two fixed error texts.
 */
package com.jallenia.customera.listener;

public interface CallbackConstants {

    String MSG_KEY = "msg";
    String ERROR_MSG_KEY = "errorMsg";
    String CODE_OK = "0";
    String FLAG_TRUE = "1";
    String SUCCESS_VALUE = "succes";
    String ERROR_TEXT_PRIMARY = "微信授权登录未知错误";
    String ERROR_TEXT_SECONDARY = "未安装微信应用";
    String STATUS = "status";
    String FAIL="fail";
}
