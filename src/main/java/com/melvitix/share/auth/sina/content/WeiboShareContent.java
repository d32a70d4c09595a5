/*
 * Base for turning a generic ShareContent into a Weibo message: each subclass reports its
 * WeiboShareType and builds a WeiboMultiMessage, taking its text from the shared getTextObj. The
 * nested wrapper looks at text, bitmap and target URL to choose which subclass to create. It
 * returns null when none fits, so callers must check for null before calling build. Constraint
 * collects size limits for titles, descriptions, images and thumbnails.
 */
package com.melvitix.share.auth.sina.content;

import android.content.Context;
import android.text.TextUtils;

import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sina微博分享的内容对象，及对应的分享Content内容。
 */
public abstract class WeiboShareContent {
    private static final String TAG = WeiboShareContent.class.getSimpleName();

    private ShareContent shareContent;
    private Context context;

    /**
     * 设置分享内容
     *
     * @param shareContent shareContent
     */
    public WeiboShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * 获取分享内容
     *
     * @return ShareContent
     */
    public ShareContent getShareContent() {
        return shareContent;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取分享类型
     *
     * @return WeiboShareType
     */
    public abstract WeiboShareType getType();

    /**
     * 构建分享内容
     *
     * @return WeiboMultiMessage
     */
    public abstract WeiboMultiMessage build();

    /**
     * 获取分享内容
     *
     * @return TextObject
     */
    public TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Throws NullPointerException when this object was built with a null ShareContent;
        // getTarget below guards that case instead.
        textObject.text = getShareContent().mText;
        return textObject;
    }

    public String getTarget() {
        return shareContent != null ? shareContent.mTargetUrl : null;
    }

    /**
     * 根据分享内容选择对应的微博分享内容对象。
     */
    public static class WeiboShareContentWrapper {

        private ShareContent shareContent;

        public WeiboShareContentWrapper(ShareContent shareContent) {
            this.shareContent = shareContent;
        }

        /**
         * build
         *
         * @return WeiboShareContent
         */
        public WeiboShareContent build() {
            WeiboShareContent weiboContent = null;
            // Order matters: text with no bitmap wins even when a target URL is set, so text "hi"
            // plus a URL gives WeiboText. A bitmap with an empty URL gives WeiboImage, and a
            // bitmap with a URL gives WeiboWebPage.
            if (!TextUtils.isEmpty(shareContent.mText) && shareContent.bitmap == null) {
                weiboContent = new WeiboText(shareContent);
            } else if (shareContent.bitmap != null && TextUtils.isEmpty(shareContent.mTargetUrl)) {
                weiboContent = new WeiboImage(shareContent);
            } else if (shareContent.bitmap != null && !TextUtils.isEmpty(shareContent.mTargetUrl)) {
                weiboContent = new WeiboWebPage(shareContent);
            } else {
                // Reached when there is no bitmap and the text is null or empty, whatever the URL
                // holds; the method then returns null.
                CSIIShareLogUtils.e(TAG, "there is no content to share.");
            }
            return weiboContent;
        }
    }

    /**
     * Sina微博分享内容的限制
     */
    public static final class Constraint {
        public static final int TITLE_LIMIT = 512; // 标题长度限制
        public static final int DESCRIPTION_LIMIT = 1024; // 内容/描述信息长度限制
        public static final int IMAGE_LIMIT = 150 * 1024; // 图片尺寸大小限制
        public static final int THUMB_LIMIT = 24 * 1024; // 缩略图尺寸大小限制
    }
}
