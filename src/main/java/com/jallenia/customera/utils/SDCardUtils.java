/*
 * Returns the shared external storage root with a trailing separator, ready for appending a file
 * name.
 */
package com.jallenia.customera.utils;

import android.os.Environment;

import java.io.File;

/**
 * SD 卡路径
 */
public class SDCardUtils {

    /**
     * 外部存储根目录，以分隔符结尾
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
