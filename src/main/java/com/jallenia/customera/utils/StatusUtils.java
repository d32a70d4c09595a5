/*
 * Returns the status bar height in pixels from the platform "status_bar_height" dimension. An id
 * of 0 (not found) or a height of 0 falls back to 24dp, which is 72 px at density 3.
 */
package com.jallenia.customera.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 状态栏高度
 */
public class StatusUtils {

    /**
     * 系统 status_bar_height（px），取不到时按 24dp 计
     */
    public static int getBrandStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = resources.getDimensionPixelSize(resourceId);
            if (height > 0) {
                return height;
            }
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, resources.getDisplayMetrics());
    }
}
