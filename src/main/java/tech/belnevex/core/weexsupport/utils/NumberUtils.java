package tech.belnevex.core.weexsupport.utils;

import android.text.TextUtils;

public class NumberUtils {

    /**
     * True for a non-empty run of decimal digits only, so the value can go to Integer.parseInt.
     */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
