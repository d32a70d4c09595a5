/*
 * Collects one share's content, target platform, origin string and listener through chained
 * setters, then hands the whole action to SocialAPI. doShare uses whatever platform is set at that
 * moment; openShareBoard instead lets the user pick one from a dialog, sets it and calls doShare.
 * Builder fills a single ShareContent.
 */
package com.melvitix.share.auth.share.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.external.SocialAPI;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.share.content.ShareContent;

import java.util.List;

/**
 * One share: the content, the platform it goes to, where it was started from and who hears the
 * result.
 */
public class ShareAction {

    private final Activity activity;
    private ShareContent shareContent;
    private PlatformEnum sharePlatform;
    private String shareForm;
    private IShareHandler.ShareListener shareListener;

    /**
     * The activity is fixed for the action's life and serves both the dialog and the share call.
     */
    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareContent getShareContent() {
        return shareContent;
    }

    public ShareAction setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public PlatformEnum getSharePlatform() {
        return sharePlatform;
    }

    public ShareAction setSharePlatform(PlatformEnum sharePlatform) {
        this.sharePlatform = sharePlatform;
        return this;
    }

    public String getShareForm() {
        return shareForm;
    }

    public ShareAction setShareForm(String shareForm) {
        this.shareForm = shareForm;
        return this;
    }

    public ShareAction setShareListener(IShareHandler.ShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    /**
     * Shares to the platform set on this action; the listener hears the result.
     */
    public void doShare() {
        // The action itself is passed, so SocialAPI reads content and platform from it; the
        // listener goes separately.
        SocialAPI.getInstance(activity).runShare(activity, this, shareListener);
    }

    /**
     * Shows the supported platforms; the one picked gets the share.
     */
    public void openShareBoard() {
        final List<PlatformEnum> platforms = PlatformEnum.getSupportPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            // Dialog items show each platform's toString.
            names[i] = platforms.get(i).toString();
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    // which indexes names, built in the same order as platforms, so it picks the
                    // matching platform; the choice stays set on the action for later doShare
                    // calls.
                    setSharePlatform(platforms.get(which));
                    doShare();
                })
                .show();
    }

    /**
     * Builds the ShareContent of an action.
     */
    public static class Builder {
        /**
         * One object per builder: build returns this same instance every time, so setter calls
         * after build change content already handed out.
         */
        private final ShareContent shareContent = new ShareContent();

        public Builder setText(String text) {
            shareContent.mText = text;
            return this;
        }

        public Builder setTitle(String title) {
            shareContent.mTitle = title;
            return this;
        }

        public Builder setDescription(String description) {
            shareContent.mDescription = description;
            return this;
        }

        public Builder setTargetUrl(String targetUrl) {
            shareContent.mTargetUrl = targetUrl;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            shareContent.bitmap = bitmap;
            return this;
        }

        public ShareContent build() {
            return shareContent;
        }
    }
}
