/*
 * Logs in and shares through the WeChat OpenSDK for whichever WeChat scene the last onCreate set.
 * onCreate must run first: it makes and registers the API, and until then isInstalled is false, so
 * every request is reported as an error. applyAuthorize and share send a request and keep its
 * listener and platform; onResp routes each response by type to the kept listener once. Only one
 * authorization and one share can wait at a time, and a newer request replaces the listener of an
 * older one.
 */
package com.melvitix.share.auth.wx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.platforms.WeChatPlatform;
import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat login and share through the WeChat OpenSDK. One instance serves the three scenes; the
 * scene is the name of the platform set by the last onCreate. WeChat answers through the app's
 * wxapi.WXEntryActivity, which hands the response to onResp.
 */
public class WXSSOHandler extends SSOHandler<WeChatPlatform> {
    private static final String TAG = "WXSSOHandler";
    /**
     * Width in pixels of the thumbnail; the height follows the bitmap's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    private IWXAPI wxApi;
    /**
     * The app id wxApi was made and registered with, compared on each onCreate.
     */
    private String registeredAppId;
    private ISSOHandler.AuthListener authListener;
    /**
     * Platforms are saved when a request is sent, so onResp reports the scene the request went to
     * even if a later onCreate switched scenes.
     */
    private PlatformEnum authPlatform;
    private IShareHandler.ShareListener shareListener;
    private PlatformEnum sharePlatform;

    @Override
    public void onCreate(Context context, WeChatPlatform platform) {
        super.onCreate(context, platform);
        // The API is made again only when the app id changes.
        if (wxApi == null || !TextUtils.equals(registeredAppId, platform.appId)) {
            wxApi = WXAPIFactory.createWXAPI(getContext(), platform.appId, true);
            wxApi.registerApp(platform.appId);
            registeredAppId = platform.appId;
        }
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    @Override
    public int getRequestCode() {
        return 10001;
    }

    @Override
    public boolean isSupportAuthorize() {
        return true;
    }

    @Override
    public boolean isInstalled(Context context) {
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    /**
     * Asks WeChat for an authorization code; onResp hands it to the listener under "code".
     */
    @Override
    public void applyAuthorize(Activity activity, ISSOHandler.AuthListener listener) {
        PlatformEnum platform = getPlatform().getName();
        // Also covers onCreate never having run, since isInstalled is false while wxApi is null.
        if (!isInstalled(activity)) {
            listener.onError(platform, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable("未安装微信"));
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in ms serves as state; WeChat sends it back and onResp passes it on
        // under state.
        req.state = String.valueOf(System.currentTimeMillis());
        // On a failed send the listener gets the error now and is not stored, so no later response
        // reaches it.
        if (!wxApi.sendReq(req)) {
            listener.onError(platform, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable("微信授权请求发送失败"));
            return;
        }
        // Stored only after a successful send; a second applyAuthorize before the answer replaces
        // this listener, which then never hears back.
        authListener = listener;
        authPlatform = platform;
    }

    /**
     * Nothing is kept for WeChat, so there is nothing to remove.
     */
    @Override
    public void deleteAuthorize(Context context, ISSOHandler.AuthListener listener) {
        // Completes at once with null data.
        listener.onComplete(getPlatform().getName(), ISSOHandler.AuthListener.ACTION_DELETE, null);
    }

    @Override
    public void callApiProfile(Activity activity, ISSOHandler.AuthListener listener) {
    }

    @Override
    public void callApiCheckAccessTokenValid(Activity activity, ISSOHandler.AuthListener listener) {
        // Validity is checked by authorizing again, so success brings a fresh code rather than a
        // yes or no.
        applyAuthorize(activity, listener);
    }

    /**
     * A target URL gives a web page, a bitmap a picture, text alone a text message; the scene
     * follows the platform.
     */
    @Override
    public boolean share(Activity activity, ShareContent shareContent, IShareHandler.ShareListener listener) {
        PlatformEnum platform = getPlatform().getName();
        if (activity == null) {
            listener.onError(platform, new Throwable("上下文为空"));
            return false;
        }
        if (!isInstalled(activity)) {
            listener.onError(platform, new Throwable("未安装微信"));
            return false;
        }
        WXMediaMessage message = buildMessage(shareContent);
        if (message == null) {
            listener.onError(platform, new Throwable("不支持此类型分享"));
            return false;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Timeline and favorite map to their scenes; every other platform, session included,
        // shares to the chat session.
        req.scene = platform == PlatformEnum.WX_SCENE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
                : platform == PlatformEnum.WX_SCENE_FAVORITE ? SendMessageToWX.Req.WXSceneFavorite
                : SendMessageToWX.Req.WXSceneSession;
        if (!wxApi.sendReq(req)) {
            listener.onError(platform, new Throwable("微信分享请求发送失败"));
            return false;
        }
        shareListener = listener;
        sharePlatform = platform;
        return true;
    }

    private WXMediaMessage buildMessage(ShareContent content) {
        if (content == null) {
            return null;
        }
        WXMediaMessage message;
        // Checked in the order URL, bitmap, text: content with a URL and a bitmap becomes a web
        // page with the bitmap as thumbnail, and text is sent as text only when neither is set.
        if (!TextUtils.isEmpty(content.mTargetUrl)) {
            message = new WXMediaMessage(new WXWebpageObject(content.mTargetUrl));
            message.title = content.mTitle;
            // An empty description falls back to the share text.
            message.description = TextUtils.isEmpty(content.mDescription) ? content.mText : content.mDescription;
        } else if (content.bitmap != null) {
            message = new WXMediaMessage(new WXImageObject(content.bitmap));
        } else if (!TextUtils.isEmpty(content.mText)) {
            message = new WXMediaMessage(new WXTextObject(content.mText));
            message.description = content.mText;
            // Returns early: this branch is reached only without a bitmap, so there is no
            // thumbnail to add.
            return message;
        } else {
            CSIIShareLogUtils.e(TAG, "there is no content to share.");
            return null;
        }
        if (content.bitmap != null) {
            Bitmap bitmap = content.bitmap;
            // Width 150, height scaled to keep proportions in integer math: 600 by 400 gives
            // 150*400/600 = 100. The inner max avoids division by zero for width 0, and the outer
            // keeps the height at least 1, as for 3000 by 10, where 1500/3000 = 0 becomes 1.
            int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true));
        }
        return message;
    }

    /**
     * WeChat's answer to the last authorization or share request, handed on by WXEntryActivity.
     */
    public void onResp(BaseResp resp) {
        CSIIShareLogUtils.i(TAG, "onResp: type = " + resp.getType() + ", errCode = " + resp.errCode);
        if (resp instanceof SendAuth.Resp) {
            ISSOHandler.AuthListener listener = authListener;
            // The listener is cleared before it is called, so each request is answered once; a
            // response with nothing waiting, such as a repeat, is dropped.
            authListener = null;
            if (listener == null) {
                return;
            }
            // OK gives a map with code and state, user cancel gives onCancel, and any other
            // errCode an error carrying errCode and errStr.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Map<String, String> map = new HashMap<>();
                map.put("code", ((SendAuth.Resp) resp).code);
                map.put("state", ((SendAuth.Resp) resp).state);
                listener.onComplete(authPlatform, ISSOHandler.AuthListener.ACTION_AUTHORIZE, map);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel(authPlatform, ISSOHandler.AuthListener.ACTION_AUTHORIZE);
            } else {
                listener.onError(authPlatform, ISSOHandler.AuthListener.ACTION_AUTHORIZE,
                        new Throwable("微信授权失败: " + resp.errCode + " " + resp.errStr));
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Taken and cleared the same way as the authorization listener.
            IShareHandler.ShareListener listener = shareListener;
            shareListener = null;
            if (listener == null) {
                return;
            }
            // The same three-way split as for authorization, with OK reported through onResult.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onResult(sharePlatform);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel(sharePlatform);
            } else {
                listener.onError(sharePlatform, new Throwable("微信分享失败: " + resp.errCode + " " + resp.errStr));
            }
        }
    }
}
