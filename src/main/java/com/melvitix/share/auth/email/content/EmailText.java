package com.melvitix.share.auth.email.content;

import android.content.Intent;

import com.melvitix.share.auth.share.content.ShareContent;

/**
 * A plain text email: the title is the subject and the text the body.
 */
public class EmailText extends EmailShareContent {

    public EmailText(ShareContent shareContent) {
        super(shareContent);
    }

    @Override
    public EmailShareType getType() {
        return EmailShareType.TEXT;
    }

    @Override
    public Intent build() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getShareContent().mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, getShareContent().mText);
        return intent;
    }
}
