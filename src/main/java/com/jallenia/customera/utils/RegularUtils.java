/*
 * Validates colour strings: only '#' followed by exactly 6 or 8 hex digits passes, so "#FFF"
 * fails.
 */
package com.jallenia.customera.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtils {

    /**
     * 是否为#RRGGBB或#AARRGGBB格式的颜色值
     */
    public static boolean isHexColor(String color) {
        return !TextUtils.isEmpty(color) && Pattern.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$", color);
    }
}
