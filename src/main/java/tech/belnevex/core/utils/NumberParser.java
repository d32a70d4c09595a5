/*
 * Parses a string as a float, double or int and returns the caller's default for null, empty or
 * unparsable input instead of throwing. For example, parseIntOr("12", 0) gives 12, while
 * parseIntOr("1.5", 0) and parseIntOr("99999999999", 0) give 0.
 */
package tech.belnevex.core.utils;

import android.text.TextUtils;

public class NumberParser {
    public static float parseFloatOr(String val, float defaultVal) {
        if (TextUtils.isEmpty(val))
            return defaultVal;
        try {
            return Float.parseFloat(val);
        } catch (Exception ignored) {
        }
        return defaultVal;
    }

    public static double parseDoubleOr(String val, double defaultVal) {
        if (TextUtils.isEmpty(val))
            return defaultVal;
        try {
            return Double.parseDouble(val);
        } catch (Exception ignored) {
        }
        return defaultVal;
    }

    public static int parseIntOr(String val, int defaultVal) {
        if (TextUtils.isEmpty(val))
            return defaultVal;
        try {
            return Integer.parseInt(val);
        } catch (Exception ignored) {
        }
        return defaultVal;
    }
}
