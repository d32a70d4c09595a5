/*
 * Callbacks for one fingerprint check: start, success with a string, failure, cancel and error.
 */
package com.jallenia.customera.fingermanager;

public interface IonFingerCallback {
    //指纹验证成功后的回调
    void onSucceeded(String result);
    //指纹验证启动时的回调
    void onStart();
    //指纹验证失败的回调
    void onFailed();
    //取消验证指纹时的回调
    void onCancel();
    //出错时的回调
    void onError(int errorCode ,String errorMessage);
}
