/*
 * Shares content by SMS: share checks the activity and listener, turns the generic content into an
 * SmsShareContent through its wrapper, asks that object for an Intent and starts it. Outcomes go
 * to the stored listener, and the callbacks from shareSms are sent through QueuedWork.runInMain.
 * The auth-related overrides here do nothing, so this handler supports sharing only.
 */
package com.melvitix.share.auth.sms;

import android.app.Activity;
import android.content.Intent;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.platforms.SmsPlatform;
import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.sms.content.SmsShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.melvitix.share.auth.util.QueuedWork;

/**
 * sms sso handler.
 *
 */
public class SmsSSOHandler extends SSOHandler<SmsPlatform> {
    private static final String TAG = "SmsSSOHandler";
    private Activity mActivity;
    private SmsShareContent shareContent;
    private IShareHandler.ShareListener mShareListener;

    @Override
    public int getRequestCode() {
        return 40001;
    }

    /**
     * Empty body: the auth listener is never called for SMS, and the same holds for the token
     * check below.
     */
    @Override
    public void callApiProfile(Activity activity, ISSOHandler.AuthListener authListener) {

    }

    @Override
    public void callApiCheckAccessTokenValid(Activity activity, ISSOHandler.AuthListener authListener) {

    }

    @Override
    public boolean share(Activity activity, ShareContent content, IShareHandler.ShareListener shareListener) {
        if (activity == null) {
            shareListener.onError(PlatformEnum.SMS, new Throwable("上下文为空"));
            return false;
        }
        // The activity and listener are stored before validation, so they are overwritten even
        // when this call then returns false.
        mActivity = activity;
        mShareListener = shareListener;
        if (mShareListener == null) {
            CSIIShareLogUtils.w(TAG, "share: mShareListener null.");
            // With no listener there is nowhere to report, so the call returns false without any
            // callback.
            return false;
        }
        shareContent = new SmsShareContent.SmsShareContentWrapper(content).build();
        // 检查分享参数
        if (shareContent == null) {
            mShareListener.onError(PlatformEnum.SMS, new Throwable("分享内容格式不正确"));
            return false;
        }
        // True only means the intent was handed to shareSms; whether starting it worked reaches
        // the listener instead.
        shareSms(activity, shareContent.build());
        return true;
    }

    private void shareSms(Activity activity, Intent intent) {
        try {
            // onResult is requested after startActivity returns, so it reports the hand-off to the
            // SMS app and not a sent message. If startActivity throws, only onError is requested.
            activity.startActivity(intent);
            QueuedWork.runInMain(() -> mShareListener.onResult(PlatformEnum.SMS));
        } catch (Exception e) {
            QueuedWork.runInMain(() -> mShareListener.onError(PlatformEnum.SMS, new Throwable(e.getMessage())));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
