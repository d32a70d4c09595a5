/*
 * Every read and write goes to one private preferences file, "share_data", opened through the
 * application context. getOrCreateUuid is built on getString and saveString and keeps one random
 * id stored for the app.
 */
package com.jallenia.customera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * SharedPreferences 存取（应用内一个文件）
 */
public class SharePreferencesUtils {

    private static final String FILE_NAME = "share_data";

    private static final String KEY_UUID = "uuid";

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used so that no Activity passed in is held on to.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a read made right after already sees the new
        // value in memory.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 不存在时返回空字符串
     */
    public static String getString(Context context, String key) {
        // A missing key and a stored "" both come back as "".
        return getPreferences(context).getString(key, "");
    }

    /**
     * 读取本机保存的 uuid，第一次使用时生成并保存
     */
    public static String getOrCreateUuid(Context context) {
        String uuid = getString(context, KEY_UUID);
        // An empty stored value counts as missing, so a fresh id is made and saved.
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID string of 36 characters, such as one of the form 8-4-4-4-12 hex
            // digits.
            uuid = UUID.randomUUID().toString();
            saveString(context, KEY_UUID, uuid);
        }
        return uuid;
    }
}
