// Stand-in for the Weex SDK style map of a component, with the two style readers the app calls.
package com.taobao.weex.dom;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class WXStyle extends HashMap<String, Object> {
    private static final int DEFAULT_FONT_SIZE = 32;

    public WXStyle(Map<String, Object> styles) {
        super(styles);
    }

    /** fontSize in page units of a viewPortWidth wide page, as pixels of this screen's width. */
    public static int getFontSize(Map<String, Object> style, int viewPortWidth) {
        float size = DEFAULT_FONT_SIZE;
        Object value = style == null ? null : style.get("fontSize");
        if (value != null) {
            try {
                size = Float.parseFloat(value.toString().trim().replace("px", ""));
            } catch (NumberFormatException e) {
                size = DEFAULT_FONT_SIZE;
            }
        }
        return Math.round(size * Resources.getSystem().getDisplayMetrics().widthPixels / viewPortWidth);
    }

    public static String getTextColor(Map<String, Object> style) {
        Object value = style == null ? null : style.get("color");
        return value == null ? "" : value.toString();
    }
}
