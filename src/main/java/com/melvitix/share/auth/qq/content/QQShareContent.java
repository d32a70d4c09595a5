/*
 * Turns a ShareContent into the Bundle the Tencent QQ SDK takes. The wrapper picks a link or
 * picture share from the fields that are set, and build fills title, summary and target URL for
 * links and, for either type, adds the bitmap as the path of a temporary PNG. The type's SDK code
 * goes in under QQShare.SHARE_TO_QQ_KEY_TYPE.
 */
package com.melvitix.share.auth.qq.content;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvitix.share.auth.share.content.ShareContent;
import com.melvitix.share.auth.util.CSIIShareLogUtils;
import com.tencent.connect.share.QQShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A QQ share: a picture, or a link with title, summary and an optional picture.
 */
public class QQShareContent {
    private static final String TAG = "QQShareContent";

    private final ShareContent shareContent;
    private final QQShareType type;

    public QQShareContent(ShareContent shareContent, QQShareType type) {
        this.shareContent = shareContent;
        this.type = type;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public QQShareType getType() {
        return type;
    }

    /**
     * The bundle for Tencent.shareToQQ. The bitmap is written to a temporary PNG file, whose path
     * goes in as the local image.
     */
    public Bundle build() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, type.getCode());
        if (type == QQShareType.TEXT_PLUS_IMAGE) {
            // An empty title falls back to a fixed text, and an empty description to the share
            // text as summary.
            params.putString(QQShare.SHARE_TO_QQ_TITLE, TextUtils.isEmpty(shareContent.mTitle) ? "分享链接" : shareContent.mTitle);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
                    TextUtils.isEmpty(shareContent.mDescription) ? shareContent.mText : shareContent.mDescription);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareContent.mTargetUrl);
        }
        // Runs for both types, so a link share carries the picture when a bitmap is set.
        String imagePath = saveBitmap(shareContent.bitmap);
        if (imagePath != null) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
        }
        return params;
    }

    private String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // createTempFile puts the file in the default temporary directory under a unique name,
            // so each build writes a new file.
            File file = File.createTempFile("qq_share", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            CSIIShareLogUtils.e(TAG, "save image failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 根据分享内容选择QQ分享类型。
     */
    public static class QQShareContentWrapper {

        private ShareContent shareContent;

        public QQShareContentWrapper(ShareContent shareContent) {
            this.shareContent = shareContent;
        }

        /**
         * A target URL gives a link share, a bitmap alone a picture share; anything else (plain
         * text, which QQ cannot share) gives null.
         */
        public QQShareContent build() {
            if (shareContent == null) {
                return null;
            }
            // The URL is checked before the bitmap, so content with both becomes a link share with
            // a picture.
            if (!TextUtils.isEmpty(shareContent.mTargetUrl)) {
                return new QQShareContent(shareContent, QQShareType.TEXT_PLUS_IMAGE);
            }
            if (shareContent.bitmap != null) {
                return new QQShareContent(shareContent, QQShareType.IMAGE);
            }
            CSIIShareLogUtils.e(TAG, "there is no content QQ can share.");
            return null;
        }
    }
}
