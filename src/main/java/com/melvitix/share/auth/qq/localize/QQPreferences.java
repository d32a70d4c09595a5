package com.melvitix.share.auth.qq.localize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * QQ authorization kept in the SharedPreferences file of the given name. expires_in is in seconds
 * from the moment the data is set.
 */
public class QQPreferences {
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_EXPIRES_AT = "expires_at";

    private final SharedPreferences sharedPreferences;
    private String accessToken;
    private String openId;
    private long expiresAt;

    public QQPreferences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        accessToken = sharedPreferences.getString(KEY_ACCESS_TOKEN, null);
        openId = sharedPreferences.getString(KEY_OPENID, null);
        expiresAt = sharedPreferences.getLong(KEY_EXPIRES_AT, 0);
    }

    /**
     * Takes the token, openid and lifetime of a login result; commit stores them.
     */
    public QQPreferences setAuthData(Bundle bundle) {
        accessToken = bundle.getString(KEY_ACCESS_TOKEN);
        openId = bundle.getString(KEY_OPENID);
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
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putString(KEY_OPENID, openId)
                .putLong(KEY_EXPIRES_AT, expiresAt)
                .commit();
    }

    public void delete() {
        accessToken = null;
        openId = null;
        expiresAt = 0;
        sharedPreferences.edit().clear().commit();
    }

    /**
     * True while a token is stored and its lifetime has not run out.
     */
    public boolean isAuthValid() {
        return !TextUtils.isEmpty(accessToken) && expiresAt > System.currentTimeMillis();
    }
}
