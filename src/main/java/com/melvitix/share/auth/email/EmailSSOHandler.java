/*
 * Shares text by email. share checks its inputs, wraps the ShareContent in an EmailShareContent,
 * takes an Intent from it and opens the system chooser. Results reach the listener through
 * QueuedWork.runInMain. The profile and token-check methods are empty, so the listeners passed to
 * them are never called.
 */
package com.melvitix.share.auth.email;

import android.app.Activity;
import android.content.Intent;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.email.content.EmailShareContent;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.platforms.EmailPlatform;
import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.melvitix.share.auth.util.QueuedWork;

public class EmailSSOHandler extends SSOHandler<EmailPlatform> {
    private static final String TAG = "EmailSSOHandler";

    private EmailShareContent mShareContent;
    private Activity mActivity;
    private IShareHandler.ShareListener mShareListener;


    @Override
    public void callApiProfile(Activity activity, ISSOHandler.AuthListener authListener) {

    }

    @Override
    public void callApiCheckAccessTokenValid(Activity activity, ISSOHandler.AuthListener authListener) {

    }

    @Override
    public int getRequestCode() {
        // The same constant is returned on every call.
        return 50001;
    }

    @Override
    public boolean share(Activity activity, ShareContent shareContent, IShareHandler.ShareListener shareListener) {
        // A null activity is reported straight away on the caller's thread, unlike the later
        // errors, which are posted to the main thread.
        if(activity == null) {
            shareListener.onError(PlatformEnum.EMAIL, new Throwable("上下文为空"));
            return false;
        }
        this.mActivity = activity;
        this.mShareListener = shareListener;
        // A null listener is only logged, so the caller learns of the failure only from the false
        // return.
        if(mShareListener == null){
            CSIIShareLogUtils.w(TAG, "share: mShareListener null.");
            return false;
        }
        if(shareContent == null) {
            QueuedWork.runInMain(() -> mShareListener.onError(PlatformEnum.EMAIL, new Throwable("内容为空")));
            return false;
        }
        // The wrapper returns null when the title or the text is empty, and that case is reported
        // below as an unsupported content type.
        mShareContent = new EmailShareContent.EmailShareContentWrapper(shareContent).build();
        if(mShareContent == null){
            QueuedWork.runInMain(() -> mShareListener.onError(PlatformEnum.EMAIL, new Throwable("分享内容类型不支持")));
            return false;
        }
        // The content object's build turns the wrapped ShareContent into the Intent handed to the
        // chooser.
        shareEmail(activity, mShareContent.build());
        return true;
    }

    private void shareEmail(Activity activity, Intent intent) {
        CSIIShareLogUtils.d(TAG, "share email ");
        try {
            // Success is queued once the chooser has started. If startActivity throws, the
            // listener receives onError only.
            activity.startActivity(Intent.createChooser(intent, "Choose Email Send Content"));
            QueuedWork.runInMain(() -> mShareListener.onResult(PlatformEnum.EMAIL));
        } catch (Exception e) {
            // Only the exception's message is carried into a new Throwable, so the original cause
            // and stack trace are not passed to the listener.
            QueuedWork.runInMain(() -> mShareListener.onError(PlatformEnum.EMAIL, new Throwable(e.getMessage())));
        }

    }
}
