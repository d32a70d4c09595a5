package com.melvitix.share.auth.platforms;

import com.melvitix.share.auth.PlatformEnum;

import org.json.JSONObject;

/**
 * Sina Weibo, configured by PlatformConfiguration.setSinaWeibo.
 */
public class WeiBoPlatform extends KeyedPlatform {
    /**
     * The redirect URL registered for the app on Weibo's open platform.
     */
    public String redirectUrl;

    public WeiBoPlatform() {
        super(PlatformEnum.SINA_WEIBO);
    }

    /**
     * Reads "redirectUrl" besides the keys every keyed platform reads.
     */
    @Override
    public void parse(JSONObject obj) {
        super.parse(obj);
        redirectUrl = obj.optString("redirectUrl", redirectUrl);
    }
}
