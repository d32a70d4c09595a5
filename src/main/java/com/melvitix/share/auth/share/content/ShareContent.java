package com.melvitix.share.auth.share.content;

import android.graphics.Bitmap;

import com.melvitix.share.auth.share.content.media.IMediaObject;

/**
 * What is shared. Each platform picks its message type from the fields that are set.
 */
public class ShareContent {
    public String mText;
    public String mTitle;
    public String mDescription;
    public String mTargetUrl;
    public Bitmap bitmap;
    public IMediaObject mMedia;
    /**
     * Account to follow along with the share (Weibo); null when none.
     */
    public String mFollow;
}
