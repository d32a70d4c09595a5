/*
 * Reports an emulator when any of three checks hits, in this order: Build property strings, known
 * emulator device files, then the lack of both telephony and camera. The first check that hits
 * returns true at once.
 */
package com.melvitix.powerenter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * 模拟器检测：系统构建信息、模拟器文件与缺少的硬件特性。
 */
public class SimulatorUtils {

    /**
     * These paths are only tested for existence; they are not opened.
     */
    private static final String[] EMULATOR_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"};

    public static boolean isEmulator(Context context) {
        // Prefix and substring tests are case-sensitive, so "Emulator" matches but "emulator" does
        // not.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")) {
            return true;
        }
        for (String path : EMULATOR_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // A phone has a camera and telephony; an emulator image often lacks both.
        PackageManager pm = context.getPackageManager();
        // Both features must be missing, so a tablet with a camera but no telephony is not flagged
        // by this check.
        return !pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
