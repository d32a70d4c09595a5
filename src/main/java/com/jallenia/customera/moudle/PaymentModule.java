/*
 * Lets JS start an Alipay payment and receive one reply. openAlipay stores the callback, runs
 * PayTask.payV2 on a new thread, and posts the resulting map to mHandler as message 1. The handler
 * wraps the map in PayResult and replies code 0 with the result string, or code 1 otherwise.
 * Because the stored callback is shared, a second payment started before the first returns
 * redirects the first reply.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.bean.PayResult;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.HashMap;
import java.util.Map;

import tech.belnevex.core.utils.MADPLogger;

/**
 * @Description : 支付宝调用
 */
public class PaymentModule extends WXModule {
    private static final String TAG = "PaymentModule";

    private JSCallback jsCallback;
    private final Handler mHandler = new Handler(message -> {
        HashMap<String, Object> result = new HashMap<>();
        if (message.what == 1) {
            Map response = (Map) message.obj;
            MADPLogger.d(TAG, "支付结果返回 ：response : " + response);
            PayResult payResult = new PayResult(response);
            String resultInfo = payResult.getResult();
            // Only status "9000" counts as success; any other status, including a missing one,
            // replies code 1 with no result field.
            if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                result.put("code", "0");
                result.put("msg", "支付成功");
                result.put("result", resultInfo);
            } else {
                result.put("code", "1");
                result.put("msg", "支付失败");
            }
            WexCallbackUtils.invokeCallback(result, jsCallback);
        }
        return false;
    });

    /**
     * 调用支付宝
     * @param orderInfo 订单信息
     */
    @JSMethod
    public void openAlipay(String orderInfo,JSCallback jsCallback) {
        MADPLogger.d(TAG,"order info : " + orderInfo);
        HashMap<String, Object> result = new HashMap<>();
        this.jsCallback = jsCallback;
        // Without a context, the call replies 6901 and no thread is started.
        if (mWXSDKInstance.getContext() == null) {
            result.put("code", "6901");
            result.put("msg", "未知异常错误");
            WexCallbackUtils.invokeCallback(result, jsCallback);
            return;
        }

        // payV2 runs on a worker thread because it waits for the payment to finish before
        // returning its map.
        final Runnable payRunnable = () -> {
            PayTask alipay = new PayTask((Activity) mWXSDKInstance.getContext());
            Map<String, String> result1 = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result1;
            // Sending the message to mHandler moves the reply back onto the handler's looper
            // thread.
            mHandler.sendMessage(msg);
        };
        new Thread(payRunnable).start();
    }
}
