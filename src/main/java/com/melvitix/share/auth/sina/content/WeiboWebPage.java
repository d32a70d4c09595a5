/*
 * Builds a Weibo message that pairs the share text with a web page media object whose link,
 * description and default text come from the share content.
 */
package com.melvitix.share.auth.sina.content;

import android.text.TextUtils;

import com.melvitix.share.auth.share.content.ShareContent;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 分享网页
 *
 */
public class WeiboWebPage extends WeiboShareContent {
    public WeiboWebPage(ShareContent shareContent) {
        super(shareContent);
    }

    @Override
    public WeiboShareType getType() {
        return WeiboShareType.WEBPAGE;
    }

    @Override
    public WeiboMultiMessage build() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();
        return weiboMessage;
    }

    public WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on every call, so two builds of the same content give different
        // identifiers.
        mediaObject.identify = Utility.generateGUID();
        // Null or empty titles fall back to the fixed label, so the page object always has a
        // title.
        mediaObject.title = TextUtils.isEmpty(getShareContent().mTitle) ? "分享链接" : getShareContent().mTitle;

        mediaObject.description = getShareContent().mDescription;
        mediaObject.actionUrl = getShareContent().mTargetUrl;
        mediaObject.defaultText = getShareContent().mText;

        return mediaObject;
    }
}
