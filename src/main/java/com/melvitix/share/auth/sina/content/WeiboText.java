/*
 * Builds a Weibo message holding only the share text, with no image or media object; the wrapper
 * chooses it when the text is non-empty and no bitmap is set.
 */
package com.melvitix.share.auth.sina.content;

import com.melvitix.share.auth.share.content.ShareContent;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Sina微博分享文字 text
 *
 */
public class WeiboText extends WeiboShareContent {

    public WeiboText(ShareContent shareContent) {
        super(shareContent);
    }

    @Override
    public WeiboShareType getType() {
        return WeiboShareType.TEXT;
    }

    @Override
    public WeiboMultiMessage build() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        return weiboMessage;
    }

}
