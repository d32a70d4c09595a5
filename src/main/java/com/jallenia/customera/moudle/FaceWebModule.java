/*
 * Weex module that opens a web page activity for a face flow and reports its outcome back to
 * script. jumpToWeb keeps the script callback in a field, passes title and url as extras, and
 * starts the activity for result with request code 20008. onActivityResult later matches that code
 * and answers the stored callback with a code/msg map. A missing context or empty url is answered
 * at once with code 6901, and no page is started.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.FaceWebActivity;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.HashMap;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.utils.MADPLogger;

public class FaceWebModule extends WXModule {
    private static final String TAG = "FaceWebModule";
    /**
     * Only one callback is held; a second call before the first result replaces it, so the earlier
     * caller gets no answer from this module.
     */
    private JSCallback jsCallback;
    @JSMethod
    public void jumpToWeb(String title, String url, JSCallback jsCallback) {
        this.jsCallback  =  jsCallback;
        MADPLogger.d(TAG, "url : " + url);
        HashMap<String, Object> map = new HashMap<>();
        // Checked before the cast to Activity below; a context that is not an Activity would make
        // that cast throw ClassCastException.
        if (mWXSDKInstance.getContext() == null || TextUtils.isEmpty(url)) {
            map.put("code","6901");
            map.put("msg","未知异常错误或入参有误");
            WexCallbackUtils.invokeCallback(map, jsCallback);
            return;
        }
        Intent intent = new Intent(mWXSDKInstance.getContext(), FaceWebActivity.class);
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        intent.putExtras(bundle);
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 20008);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HashMap<String, Object> map = new HashMap<>();
        MADPLogger.d(TAG, "requestCode : " + requestCode + "\t resultCode :" + resultCode);
        // Code 0 is answered only when this request returns extras with int "bundle" equal to 1. A
        // missing Intent or missing extras give 6901; other request codes are not the face page's.
        if (requestCode == 20008) {
            // Done for every 20008 result, success or not, before the answer map is built.
            AppManagerDelegate.getInstance().removeActivity(FaceWebActivity.class);
            if (data != null) {
                MADPLogger.d(TAG, "data : " + data);
                Bundle extras = data.getExtras();
                // Bundle.getInt returns 0 for a missing key, so extras without "bundle" fall into
                // the 6901 branch.
                if (extras != null) {
                    //解读成功
                    if (1 == extras.getInt("bundle")) {
                        map.put("code","0");
                        map.put("msg","解读成功");
                    } else {
                        map.put("code","6901");
                        map.put("msg","未知异常错误");
                    }
                } else {
                    map.put("code","6901");
                    map.put("msg","未知异常错误");
                }
            } else {
                map.put("code","6901");
                map.put("msg","未知异常错误");
            }
        } else {
            return;
        }
        // Runs once per face page result.
        WexCallbackUtils.invokeCallback(map, jsCallback);
    }
}
