/*
 * Base for QQ-family handlers. It creates and holds the Tencent SDK instance for a configured
 * platform, offers install and app-id checks, and has a parser that flattens a login response into
 * a Bundle. onCreate must run before the other methods, because they read the platform and SDK
 * fields it sets. A null SDK instance makes isInstalled and isTencentInfoValid return false.
 */
package com.melvitix.share.auth.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.platforms.QQPlatform;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TencentSSOHandler<Platform extends QQPlatform> extends SSOHandler<Platform> {
    private static final String TAG = "TencentSSOHandler";
    /**
     * Public so that subclasses can use them directly. platform and tencent are set only in
     * onCreate.
     */
    public Platform platform = null;
    public Context context;
    public IShareHandler.ShareListener shareListener;
    public ISSOHandler.AuthListener authListener;
    public Tencent tencent;

    @Override
    public boolean isSupportAuthorize() {
        return true;
    }

    @Deprecated
    public String getAppName(){
        // Returns the application label, or an empty string when context is unset or the label is
        // empty.
        String name = "";
        if (context != null){
            CharSequence charSequence = context.getApplicationInfo().loadLabel(context.getPackageManager());
            if (!TextUtils.isEmpty(charSequence)) {
                name = charSequence.toString();
            }
        }
        return name;
    }

    @Override
    public void onCreate(Context context, Platform platform) {

        super.onCreate(context, platform);
        this.context = context;

        this.platform = platform;
        CSIIShareLogUtils.e(TAG,"app id : " + this.platform.appId);
        // Permission is marked as granted before createInstance. The file-provider overload is
        // used only when the platform names a provider.
        Tencent.setIsPermissionGranted(true);
        tencent = !TextUtils.isEmpty(this.platform.fileProvider) ? Tencent.createInstance(this.platform.appId, context, this.platform.fileProvider) : Tencent.createInstance(this.platform.appId, context);
        //闪退检查
        if (tencent == null) { //如果没有注册QQ api或者id为空则返回空
            CSIIShareLogUtils.e(TAG, "Tencent变量初始化失败，请检查你的app id跟AndroidManifest.xml文件中AuthActivity的scheme是否填写正确");
        }
        CSIIShareLogUtils.e(TAG,"tencent : " + tencent);
    }


    @Override
    public boolean isInstalled(Context context) {
        // The context is cast to Activity, so a context of another kind throws ClassCastException
        // once an SDK instance exists.
        return null != tencent && tencent.isSupportSSOLogin((Activity) context);
    }

    public boolean isTencentInfoValid(){
        // True only when an SDK instance exists and its app id equals the platform's configured
        // id.
        return null != tencent && tencent.getAppId().equals(platform.appId);
    }

    public Bundle parseOauthData(Object response) {
        // Never returns null. A null, blank or unparsable response gives an empty bundle;
        // otherwise every key below is written, with missing strings as "" and ret as "-1".
        // Example: {"ret":0,"openid":"x"} gives ret "0", and both openid and uid "x".
        Bundle bundle = new Bundle();
        if (response == null) {
            return bundle;
        }
        String json = response.toString().trim();
        if (TextUtils.isEmpty(json)) {
            return bundle;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            return bundle;
        }
        bundle.putString("auth_time", obj.optString("auth_time", ""));
        bundle.putString("pay_token", obj.optString("pay_token", ""));
        bundle.putString("pf", obj.optString("pf", ""));
        bundle.putString("ret", String.valueOf(obj.optInt("ret", -1)));
        bundle.putString("sendinstall", obj.optString("sendinstall", ""));
        bundle.putString("page_type", obj.optString("page_type", ""));
        bundle.putString("appid", obj.optString("appid", ""));
        bundle.putString("openid", obj.optString("openid", ""));
        // uid copies the openid value, so readers of either key get the same id.
        bundle.putString("uid",obj.optString("openid", ""));
        bundle.putString("expires_in", obj.optString("expires_in", ""));
        bundle.putString("pfkey", obj.optString("pfkey", ""));
        bundle.putString("access_token", obj.optString("access_token", ""));
        return bundle;
    }
}
