package com.melvitix.share.auth.sms.content;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;

/**
 * A text message: the share text, followed by the target URL when there is one.
 */
public class SmsShareContent {
    private static final String TAG = "SmsShareContent";

    private ShareContent shareContent;

    public SmsShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    /**
     * The intent that opens the messaging app with the body filled in and no recipient.
     */
    public Intent build() {
        String body = shareContent.mText;
        if (!TextUtils.isEmpty(shareContent.mTargetUrl)) {
            body = TextUtils.isEmpty(body) ? shareContent.mTargetUrl : body + " " + shareContent.mTargetUrl;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        return intent;
    }

    /**
     * 为SmsShareContent创建实例。
     */
    public static class SmsShareContentWrapper {

        private ShareContent shareContent;

        public SmsShareContentWrapper(ShareContent shareContent) {
            this.shareContent = shareContent;
        }

        /**
         * Null when there is neither text nor a target URL to send.
         */
        public SmsShareContent build() {
            if (shareContent == null
                    || (TextUtils.isEmpty(shareContent.mText) && TextUtils.isEmpty(shareContent.mTargetUrl))) {
                CSIIShareLogUtils.e(TAG, "there is no content to share.");
                return null;
            }
            return new SmsShareContent(shareContent);
        }
    }
}
