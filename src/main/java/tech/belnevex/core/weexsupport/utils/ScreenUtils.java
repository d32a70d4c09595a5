package tech.belnevex.core.weexsupport.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * Screen height in px, as the display metrics report it.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
