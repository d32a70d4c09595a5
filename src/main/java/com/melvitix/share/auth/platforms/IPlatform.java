/*
 * Declares what each third-party platform reports: its enum name, the permissions it needs,
 * settings parsed from JSON, its app key and id, and whether it is configured and authorized.
 */
package com.melvitix.share.auth.platforms;

import com.melvitix.share.auth.PlatformEnum;

import org.json.JSONObject;

/**
 * 第三方平台信息
 *
 */

public interface IPlatform {
    PlatformEnum getName();
    String[] dependencyPermissions();
    void parse(JSONObject obj);
    String getAppKey();
    String getAppId();
    boolean isConfigured();
    boolean isAuthorized();
}
