// Stand-in for EasyProtector (com.lahm.library): root, debug, Xposed and emulator checks made from Build and the file system.
package com.lahm.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;

public class EasyProtectorLib {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su", "/su/bin/su"
    };

    private static final String[] EMULATOR_FILES = {
            "/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace",
            "/system/bin/qemu-props"
    };

    /** A su binary on the usual paths, or a test-keys build. */
    public static boolean checkIsRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** The app is debuggable. */
    public static boolean checkIsDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The Xposed bridge class is loadable; disabling it is not possible here, so only presence is told. */
    public static boolean checkXposedExistAndDisableIt() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Emulator traces in Build or the emulator device files; the callback gets what was found. */
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        StringBuilder found = new StringBuilder();
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE;
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
        if (fingerprint.startsWith("generic") || fingerprint.contains("emulator")) {
            found.append("fingerprint=").append(fingerprint).append(';');
        }
        if (hardware.contains("goldfish") || hardware.contains("ranchu")) {
            found.append("hardware=").append(hardware).append(';');
        }
        if (product.contains("sdk") || product.contains("emulator")) {
            found.append("product=").append(product).append(';');
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                found.append("file=").append(path).append(';');
            }
        }
        boolean emulator = found.length() > 0;
        if (emulator && callback != null) {
            callback.findEmulator(found.toString());
        }
        return emulator;
    }
}
