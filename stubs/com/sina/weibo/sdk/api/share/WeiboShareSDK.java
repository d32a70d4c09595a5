// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.api.share.WeiboShareSDK: the share API hands a message to the Weibo app
// when it is installed (checked through PackageManager) and answers an error when it is not; no web fallback.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context, appKey);
    }

    static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static class ShareAPI implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        ShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        /** Reads the Weibo app's answer: extras _weibo_resp_errcode, _weibo_resp_errstr, _weibo_transaction. */
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
            if (intent == null || response == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
            baseResponse.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            baseResponse.transaction = intent.getStringExtra("_weibo_transaction");
            response.onResponse(baseResponse);
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return isInstalled(context);
        }

        /** True when the Weibo app is there to register with. */
        @Override
        public boolean registerApp() {
            // The app key is never sent to the Weibo app here, while the real SDK's registerApp
            // broadcasts it to Weibo.
            return isWeiboAppInstalled();
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
            if (!isWeiboAppInstalled()) {
                if (listener != null) {
                    listener.onWeiboException(new WeiboException("Weibo is not installed"));
                }
                return false;
            }
            Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY").setPackage(WEIBO_PACKAGE)
                    .putExtra("_weibo_appKey", authInfo != null ? authInfo.getAppKey() : appKey)
                    .putExtra("_weibo_transaction", request.transaction)
                    .putExtra("_weibo_token", token);
            // Unlike the real SDK, nothing checks the request before sending: a null multiMessage
            // throws NullPointerException, and only text, image bytes, media actionUrl and title
            // are copied, so description, identify and defaultText never reach Weibo.
            if (request instanceof SendMultiMessageToWeiboRequest) {
                WeiboMultiMessage message = ((SendMultiMessageToWeiboRequest) request).multiMessage;
                if (message.textObject != null) {
                    intent.putExtra("_weibo_message_text", message.textObject.text);
                }
                if (message.imageObject != null) {
                    intent.putExtra("_weibo_message_image", message.imageObject.imageData);
                }
                if (message.mediaObject != null) {
                    intent.putExtra("_weibo_message_media_url", message.mediaObject.actionUrl);
                    intent.putExtra("_weibo_message_media_title", message.mediaObject.title);
                }
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                if (listener != null) {
                    listener.onWeiboException(new WeiboException("Weibo is not installed"));
                }
                return false;
            }
        }
    }
}
