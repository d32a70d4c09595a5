package com.melvitix.share.auth.sina.localize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Weibo authorization kept in the SharedPreferences file of the given name. expires_in is in
 * seconds from the moment the data is set.
 */
public class SinaPreferences {
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_AT = "expires_at";

    private final SharedPreferences sharedPreferences;
    private String uid;
    private String accessToken;
    private long expiresAt;

    public SinaPreferences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        uid = sharedPreferences.getString(KEY_UID, null);
        accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
        expiresAt = sharedPreferences.getLong(KEY_EXPIRES_AT, 0);
    }

    /**
     * Takes uid, access_token and expires_in of an authorization; commit stores
     * them.
     */
    public SinaPreferences setAuthData(Bundle bundle) {
        uid = bundle.getString(KEY_UID);
        accessToken = bundle.getString(KEY_ACCESS_TOKEN);
        expiresAt = 0;
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            try {
                expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            } catch (NumberFormatException e) {
                expiresAt = 0;
            }
        }
        return this;
    }

    public void commit() {
        sharedPreferences.edit()
                .putString(KEY_UID, uid)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putLong(KEY_EXPIRES_AT, expiresAt)
                .commit();
    }

    public void delete() {
        uid = null;
        accessToken = null;
        expiresAt = 0;
        sharedPreferences.edit().clear().commit();
    }

    public String getUID() {
        return uid;
    }

    public String getmAccessToken() {
        return accessToken;
    }

    /**
     * True while a token is stored and its lifetime has not run out.
     */
    public boolean isAuthorized() {
        return !TextUtils.isEmpty(accessToken) && expiresAt > System.currentTimeMillis();
    }
}
