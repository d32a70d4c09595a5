package com.melvitix.share.auth.share.action;

/**
 * Switches of the share library. Debug is off until setIsDebug(true) is called.
 */
public class CSIIShareConstants {

    private static boolean isDebug = false;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }
}
