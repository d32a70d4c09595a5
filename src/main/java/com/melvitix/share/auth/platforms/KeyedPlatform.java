package com.melvitix.share.auth.platforms;

import android.Manifest;
import android.text.TextUtils;

import com.melvitix.share.auth.PlatformEnum;

import org.json.JSONObject;

/**
 * A platform configured with an app id and app key (QQ, WeChat, Weibo).
 */
public abstract class KeyedPlatform implements IPlatform {
    private final PlatformEnum name;

    public String appId;
    public String appKey;

    /**
     * FileProvider authority handed to the platform SDK for file sharing; null when none is set.
     */
    public String fileProvider;

    protected KeyedPlatform(PlatformEnum name) {
        this.name = name;
    }

    @Override
    public PlatformEnum getName() {
        return name;
    }

    @Override
    public String[] dependencyPermissions() {
        return new String[]{Manifest.permission.INTERNET};
    }

    /**
     * Reads the keys "appId", "appKey" and "fileProvider"; a missing key keeps the value set
     * before.
     */
    @Override
    public void parse(JSONObject obj) {
        appId = obj.optString("appId", appId);
        appKey = obj.optString("appKey", appKey);
        fileProvider = obj.optString("fileProvider", fileProvider);
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * Configured once both the app id and the app key are set.
     */
    @Override
    public boolean isConfigured() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    /**
     * Authorization is kept by the platform's handler, not here.
     */
    @Override
    public boolean isAuthorized() {
        return false;
    }
}
