/*
 * Window and bitmap helpers for activities.
 */
package com.jallenia.customera.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 全屏、无标题，须在 setContentView 之前调用
     */
    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * JPEG 压缩为字节数组（放入 Intent 时不超出 Binder 限制），bitmap 为 null 时返回 null
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 80 trades detail for size; JPEG has no alpha channel, so transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        return outputStream.toByteArray();
    }
}
