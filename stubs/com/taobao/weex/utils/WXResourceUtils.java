// Stand-in for the Weex SDK colour parser.
package com.taobao.weex.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class WXResourceUtils {
    /** The colour of a CSS-like colour text, or Integer.MIN_VALUE when it is empty or unreadable. */
    public static int getColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Integer.MIN_VALUE;
        }
        try {
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }
}
