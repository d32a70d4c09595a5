/*
 * Builds a Weibo message carrying the share text plus an image made from the share content's
 * bitmap; the wrapper in WeiboShareContent picks this type when a bitmap is present and the target
 * URL is empty.
 */
package com.melvitix.share.auth.sina.content;

import com.melvitix.share.auth.share.content.ShareContent;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sina微博分享图片 img
 *
 */
public class WeiboImage extends WeiboShareContent {

    public WeiboImage(ShareContent shareContent) {
        super(shareContent);
    }

    @Override
    public WeiboMultiMessage build() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (this.getTextObj() != null) {
            weiboMessage.textObject = getTextObj();
        }
        weiboMessage.imageObject = getImageObj();
        return weiboMessage;
    }

    @Override
    public WeiboShareType getType() {
        return WeiboShareType.IMAGE;
    }

    public ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The bitmap is read on each call, so every build gets a fresh ImageObject.
        imageObject.setImageObject(getShareContent().bitmap);
        return imageObject;
    }
}
