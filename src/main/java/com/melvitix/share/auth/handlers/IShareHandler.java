/*
 * Declares sharing on its own; SSOHandler implements both this and ISSOHandler, whose share method
 * has the same signature. Each ShareListener callback names the platform involved.
 */
package com.melvitix.share.auth.handlers;

import android.app.Activity;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.share.content.ShareContent;

public interface IShareHandler {
    boolean share(Activity activity, ShareContent shareContent, ShareListener listener);

    interface ShareListener {

        void onError(PlatformEnum shareMedia, Throwable throwable);

        void onCancel(PlatformEnum shareMedia);

        void onResult(PlatformEnum shareMedia);
    }
}
