/*
 * Drives QQ sharing and login through the Tencent SDK instance that the parent class creates in
 * onCreate, so onCreate must run before any share or authorize call. A share checks the activity,
 * the SDK instance and the QQ installation, converts the generic content into a QQ bundle, and
 * hands that bundle to the SDK on the main thread. A wrapper listener turns the SDK callbacks into
 * calls on the caller's ShareListener. Login calls the SDK's server-side login; when it completes,
 * the response is parsed into a bundle, stored in QQPreferences, its token and openid are set on
 * the SDK, and a string map goes to the AuthListener. Results that arrive through onActivityResult
 * are sent, by request code, either to the share wrapper or to a new auth wrapper.
 */
package com.melvitix.share.auth.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.platforms.QQPlatform;
import com.melvitix.share.auth.qq.content.QQShareContent;
import com.melvitix.share.auth.qq.content.QQShareType;
import com.melvitix.share.auth.qq.localize.QQPreferences;
import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.share.content.media.image.ImageMedia;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.melvitix.share.auth.util.QueuedWork;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class QQSSOHandler extends TencentSSOHandler<QQPlatform> {
    private static final String TAG = "QQSSOHandler";
    /**
     * Bundle built from the last share content that converted, kept next to mShareContent.
     */
    private Bundle mParams;
    private Activity mActivity;
    /**
     * Wraps the caller's share listener. It is set in share and read by shareToQQ and
     * onActivityResult, so it stays null until a share has passed the first checks.
     */
    private IUiListener mShareListener;
    private QQShareContent mShareContent;
    private ISSOHandler.AuthListener mAuthListener;
    /**
     * Stored authorization data. It is created in onCreate, or on login completion if it is still
     * null, and read by isAuthorized and deleteAuthorize.
     */
    private QQPreferences qqPreferences;

    /**
     * Returns true only when the content converts and shareToQQ is called; each other branch
     * reports one error and returns false. The checks run in this order: activity, SDK instance,
     * installation. The listener must be non-null, because every error branch calls it directly.
     */
    @Override
    public boolean share(final Activity activity, ShareContent sourceShareContent, final IShareHandler.ShareListener listener) {
        boolean isSuccess = false;
        if (activity == null){
            listener.onError(PlatformEnum.QQ, new Throwable("分享上下文为空"));
        }
        else if (tencent == null){
            listener.onError(PlatformEnum.QQ, new Throwable("分享失败"));
        }
        else if (!isInstalled(activity)){
            listener.onError(PlatformEnum.QQ, new Throwable("没有安装应用"));
        }
        else {
        mActivity = activity;
        mShareListener = getShareListener(listener);
        // A null result means the content's type has no QQ form, which leads to the
        // unsupported-type error below.
        mShareContent = new QQShareContent.QQShareContentWrapper(sourceShareContent).build();
        if (mShareContent != null){
            isSuccess = true;
            mParams = mShareContent.build();
            CSIIShareLogUtils.i(TAG,"params : " + mParams);
            shareToQQ(activity, mParams);
        }else {
            listener.onError(PlatformEnum.QQ, new Throwable("不支持此类型分享"));
        }
        }
        return isSuccess;
    }

    /**
     * Public entry that checks installation again, so it can be called without share. Errors reach
     * mShareListener only if an earlier share has set it.
     */
    public void shareToQQ(final Activity activity, final Bundle params) {
        if (!isInstalled(activity)) {
            if (mShareListener != null) {
                mShareListener.onError(new UiError(0, "20001", "未安装QQ"));
            }

            CSIIShareLogUtils.e(TAG, "你还没有安装QQ");

            return;
        }
        CSIIShareLogUtils.i(TAG, "start QQ share");
        // An app id that is unregistered or different is reported, but the share is not stopped;
        // the SDK call below still runs.
        if (!isTencentInfoValid()) {
            CSIIShareLogUtils.e(TAG, "你还没有注册QQ 分享");
            if (mShareListener != null) {
                mShareListener.onError(new UiError(1, "20002", "未注册QQ分享key"));
            }
        }
        // Posted to the main thread through QueuedWork. A null bundle is replaced by an empty one
        // before it reaches the SDK.
        QueuedWork.runInMain(() -> tencent.shareToQQ(activity, params == null ? new Bundle() : params, mShareListener));
    }

    private void defaultShareToQQ(QQShareContent content) {
    }

    private void loadImage(String image) {
    }

    private boolean isLoadImageAsync(Context context) {
        return false;
    }

    /**
     * True only when the platform is QQ, the share type is image or text plus image, the image is
     * not an http or https address, and QQ is not installed. Example: "/sdcard/a.png" with type
     * IMAGE and QQ missing gives true, while an https address gives false. An empty or null image
     * returns false at once. platform must already be set by onCreate.
     */
    public boolean isUploadImageAsync(String image, int type, Context context) {
        if (TextUtils.isEmpty(image)) {
            return false;
        }
        final PlatformEnum name = platform.getName();
        final boolean isInstalled = isInstalled(context);
        final boolean isNotHttp = !(image.startsWith("http://") || image.startsWith("https://"));
        return !isInstalled && isNotHttp && name == PlatformEnum.QQ && (type == QQShareType.IMAGE.getCode() || type == QQShareType.TEXT_PLUS_IMAGE.getCode());
    }

    @Override
    public void callApiProfile(Activity activity, ISSOHandler.AuthListener authListener) {
    }

    /**
     * Copies each key with its string value. A null or empty bundle gives null rather than an
     * empty map, so the auth listener can receive null data.
     */
    private Map<String, String> bundleToMap(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        Set<String> keys = bundle.keySet();
        Map<String, String> map = new HashMap<>();
        for (String key : keys) {
            map.put(key, bundle.getString(key));
        }
        return map;
    }

    /**
     * 发起授权
     */
    @Override
    public void applyAuthorize(Activity activity, ISSOHandler.AuthListener authListener) {
        // authListener must be non-null. With a null activity it is told once, and nothing is
        // stored.
        if (activity == null) {
            authListener.onError(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable("QQ 上下文为空"));
            CSIIShareLogUtils.d("UMError", "qq authorize activity is null");
            return;
        }
        // Both are kept in fields because the SDK result can come back later through
        // onActivityResult, which builds its auth wrapper from authListener.
        this.mActivity = activity;
        this.authListener = authListener;
        loginDeal();
    }

    /**
     * Relies on mActivity and authListener, which applyAuthorize sets just before. isInstalled is
     * false when tencent is null, so the SDK is only touched once an instance exists.
     */
    private void loginDeal(){

        // If QQ is not installed, no login starts and the listener hears an error.
        if (isInstalled(mActivity)) {
            CSIIShareLogUtils.d(TAG,"installed qq");
            CSIIShareLogUtils.d(TAG, "isSessionValid :" + tencent.isSessionValid());
            CSIIShareLogUtils.d(TAG, "authListener :" + authListener);
            // "all" is passed as the requested scope. The result comes either through this wrapper
            // or through onActivityResult with code 11101.
            tencent.loginServerSide(mActivity, "all", getAuthListener(authListener));
        } else {
            authListener.onError(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable("没有安装QQ"));
        }
    }

    /**
     * Makes no token check of its own; it starts a new authorization with the same arguments.
     */
    @Override
    public void callApiCheckAccessTokenValid(Activity activity, ISSOHandler.AuthListener authListener){
        applyAuthorize(activity, authListener);
    }


    /**
     * Sets token, expiry and openid on the SDK only when all three are non-empty. A missing key or
     * a null object throws inside the try; it is caught and printed, and the SDK is left
     * unchanged.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                tencent.setAccessToken(token, expires);
                tencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAuthorized(Context context) {
        // Depends only on the stored preferences, not on the SDK session. It is false before
        // onCreate has made them, or when context is null.
        return context != null && qqPreferences != null && qqPreferences.isAuthValid();
    }

    /**
     * 删除授权
     */
    @Override
    public void deleteAuthorize(Context context, ISSOHandler.AuthListener authListener) {
        // Logs out of the SDK first, then clears the stored data, then reports ACTION_DELETE with
        // null data. tencent and authListener must be non-null.
        tencent.logout(context);

        if (qqPreferences != null) {
            qqPreferences.delete();
        }

        authListener.onComplete(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_DELETE, null);
    }

    private ISSOHandler.AuthListener createUploadAuthListener(final ImageMedia image) {
        // Each callback only logs the platform, the action and the data or error it receives.
        return new ISSOHandler.AuthListener() {
            @Override
            public void onComplete(PlatformEnum platform, int action, Map<String, String> data) {
                CSIIShareLogUtils.d(TAG, " create upload auth listener om complete  platform ：" + platform + "\n action : " + action + "\n data : " + data.toString() + "\n");
            }

            @Override
            public void onError(PlatformEnum platform, int action, Throwable e) {
                CSIIShareLogUtils.d(TAG, "create upload auth listener on error platform : " + platform + "\n action : " + action + "\n throwable : " + e.getMessage());
            }


            @Override
            public void onCancel(PlatformEnum platform, int action) {
                CSIIShareLogUtils.d(TAG,"create upload auth listener on cancel platform : " + platform + "\n action : " + action + "\n");
            }
        };
    }

    /**
     * 针对QQ  分享功能使用的ShareListener 的包装
     *
     * @param listener
     * @return
     */
    private IUiListener getShareListener(final IShareHandler.ShareListener listener) {
        // Maps the SDK callbacks one to one: completion to onResult, error to onError, cancel to
        // onCancel. Warnings are only logged.
        return new IUiListener() {
            @Override
            public void onWarning(int i) {
                CSIIShareLogUtils.w(TAG, "get share listener code :" + i);
            }

            @Override
            public void onComplete(Object o) {
                listener.onResult(PlatformEnum.QQ);
            }

            @Override
            public void onError(UiError uiError) {
                // The message is built from the UiError code, message and detail, or is a fixed
                // unknown-error text when UiError is null.
                listener.onError(PlatformEnum.QQ,
                        new Throwable(uiError!= null ? "授权失败 ：error code : " + uiError.errorCode
                                + "  error message : " + uiError.errorMessage + "  error detail : " + uiError.errorDetail
                                :
                                " 授权失败  ：未知错误 "))
                ;
            }

            @Override
            public void onCancel() {
                listener.onCancel(PlatformEnum.QQ);
            }
        };
    }

    /**
     * 针对QQ 授权登录使用的AuthListener 的包装函数
     *
     * @param listener
     * @return
     */
    private IUiListener getAuthListener(final ISSOHandler.AuthListener listener) {
        // Binds the given AuthListener, which may be null, and reports every outcome with
        // ACTION_AUTHORIZE.
        return new IUiListener() {
            @Override
            public void onWarning(int i) {
                CSIIShareLogUtils.w(TAG, "get auth listener code : " + i);
            }

            @Override
            public void onComplete(Object o) {
                // The order is: parse the response, save it to preferences, set its token on the
                // SDK, then tell the listener. o is cast to JSONObject outside any try, so a
                // response of another type throws before the listener hears anything.
                CSIIShareLogUtils.d(TAG, "response :" + o);
                Bundle bundle = parseOauthData(o);
                // Preferences are created here when onCreate has not made them, provided an
                // activity is known.
                if (qqPreferences == null && mActivity != null){
                    qqPreferences = new QQPreferences(mActivity, PlatformEnum.QQ.toString());
                }
                if (qqPreferences != null){
                    qqPreferences.setAuthData(bundle).commit();
                }
                initOpenidAndToken((JSONObject) o);
                if (listener != null) {
                    listener.onComplete(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_AUTHORIZE, bundleToMap(bundle));
                }
                if (bundle != null &&  Integer.parseInt(bundle.getString("ret")) == 0){
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (uiError != null){
                    // Same message pattern as the share wrapper. A null listener means the error
                    // is only logged.
                    String msg = "授权失败 ：" + "error code :" + uiError.errorCode + "error message : " + uiError.errorMessage + "error detail : " + uiError.errorDetail;
                    CSIIShareLogUtils.e(TAG, msg);
                    if (listener != null) {
                        listener.onError(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable(msg));
                    }
                }else {
                    if (listener != null) {
                        listener.onError(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_AUTHORIZE, new Throwable("授权失败 " + "未知错误"));
                    }
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel(PlatformEnum.QQ, ISSOHandler.AuthListener.ACTION_AUTHORIZE);
                }
            }
        };
    }

    @Override
    public int getRequestCode() {
        // This is the same code that onActivityResult below handles as a share result.
        return 10103;
    }


    @Override
    public void onCreate(Context context, QQPlatform platform) {
        // The parent call must come first, because it sets platform and creates the SDK instance
        // that the other methods use. Preferences are keyed by the QQ enum's string form.
        super.onCreate(context, platform);
        qqPreferences = new QQPreferences(context, PlatformEnum.QQ.toString());
        setContext(context);
        setPlatform(this.platform);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103: share result, 11101: login result
        if (requestCode == 10103) {
            // Passes whatever wrapper the last share stored. Login results get a new wrapper
            // around the authListener that applyAuthorize kept.
            Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener);
        }else if (requestCode == 11101){
            Tencent.onActivityResultData(requestCode, resultCode, data, getAuthListener(authListener));
        }
    }

}
