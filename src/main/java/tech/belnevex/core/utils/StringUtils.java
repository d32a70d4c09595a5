package tech.belnevex.core.utils;

public class StringUtils {

    /**
     * A null text becomes "", so it can be logged or concatenated safely.
     */
    public static String safeText(String text) {
        return text == null ? "" : text;
    }
}
