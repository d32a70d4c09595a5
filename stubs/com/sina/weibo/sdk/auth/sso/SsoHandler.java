// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.auth.sso.SsoHandler: authorization hands over to the Weibo app when it is
// installed (checked through PackageManager) and answers an error when it is not; no web fallback.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    /** The request code of the Weibo app's sign-on screen; the share SDK routes 30001 to its Weibo handler. */
    private int mSSOAuthRequestCode = 30001;
    private WeiboAuthListener mAuthListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.mActivity = activity;
        this.mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        mAuthListener = listener;
        try {
            mActivity.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            Intent intent = new Intent().setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity")
                    .putExtra("appKey", mAuthInfo.getAppKey())
                    .putExtra("redirectUri", mAuthInfo.getRedirectUrl())
                    .putExtra("scope", mAuthInfo.getScope());
            mActivity.startActivityForResult(intent, mSSOAuthRequestCode);
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
    }

    /** The Weibo app answers with the token extras, or with the extra "error". */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != mSSOAuthRequestCode || mAuthListener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mAuthListener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            mAuthListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            Bundle values = data.getExtras();
            mAuthListener.onComplete(values != null ? values : new Bundle());
        }
    }
}
