// Stand-in for the Weex SDK environment flags.
package com.taobao.weex;

public class WXEnvironment {
    private static boolean apkDebugable;
    private static boolean openDebugLog;

    public static void setApkDebugable(boolean debugable) {
        apkDebugable = debugable;
    }

    public static boolean isApkDebugable() {
        return apkDebugable;
    }

    public static void setOpenDebugLog(boolean open) {
        openDebugLog = open;
    }

    public static boolean isOpenDebugLog() {
        return openDebugLog;
    }
}
