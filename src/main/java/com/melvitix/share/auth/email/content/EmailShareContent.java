/*
 * Holds a ShareContent for email sharing; subclasses report their type and turn the content into
 * an Intent. The nested wrapper picks the subclass: it returns an EmailText only when both text
 * and title are non-empty, and otherwise logs and returns null.
 */
package com.melvitix.share.auth.email.content;

import android.content.Intent;
import android.text.TextUtils;

import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;

public abstract class EmailShareContent {
    private static final String TAG = "EmailShareContent";

    private ShareContent shareContent;

    public EmailShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public abstract EmailShareType getType();

    public abstract Intent build();
    /**
     * 为EmailShareContent创建实例，传递参数。简化实际调用。
     */
    public static class EmailShareContentWrapper {

        private ShareContent shareContent;

        public EmailShareContentWrapper(ShareContent shareContent) {
            this.shareContent = shareContent;
        }

        public EmailShareContent build() {
            // Both fields are required, and if either one is null or empty the method returns null
            // instead of throwing.
            if (TextUtils.isEmpty(shareContent.mText)
                    || TextUtils.isEmpty(shareContent.mTitle)) {
                CSIIShareLogUtils.e(TAG, "there is no content to share.");
                return null;
            }
            return new EmailText(shareContent);
        }
    }
}
