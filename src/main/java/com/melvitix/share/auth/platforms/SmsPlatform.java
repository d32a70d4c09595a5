/*
 * Describes SMS as a platform that needs no permissions, app key or app id, and reads nothing from
 * its JSON settings. It always reports itself configured and never authorized.
 */
package com.melvitix.share.auth.platforms;

import com.melvitix.share.auth.PlatformEnum;

import org.json.JSONObject;

/**
 * 短信平台
 *
 */

public class SmsPlatform implements IPlatform {
    @Override
    public PlatformEnum getName() {
        return PlatformEnum.SMS;
    }

    @Override
    public String[] dependencyPermissions() {
        // An empty array rather than null, so callers can loop over it without a null check.
        return new String[0];
    }

    @Override
    public void parse(JSONObject obj) {
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public boolean isConfigured() {
        return true;
    }

    @Override
    public boolean isAuthorized() {
        return false;
    }
}
