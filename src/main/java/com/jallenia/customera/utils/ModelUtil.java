/*
 * Stateless static helpers: one reads a raw resource whole into bytes, one scales a bitmap to a
 * given size, and one encodes a bitmap as JPEG and then base64. A null bitmap gives null, and a
 * failure during reading or encoding also gives null instead of an exception.
 */
package com.jallenia.customera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模型文件读取与图片处理
 */
public class ModelUtil {

    /**
     * 读出整个 raw 资源，失败返回 null
     */
    public static byte[] readRawResource(Context context, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024 * 4];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        } catch (Exception e) {
            // Any failure, including a resource id that does not exist, gives null.
            return null;
        } finally {
            CloseUtils.closeIO(inputStream);
        }
    }

    /**
     * 缩放到指定宽高，bitmap 为 null 时返回 null
     */
    public static Bitmap scaleToSize(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The filter flag smooths the result; the aspect ratio is not kept, so unequal scaling
        // stretches the image.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * JPEG 编码后转 base64（无换行），bitmap 为 null 时返回 null
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Encoded at full quality 100; the compress result is not checked.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // NO_WRAP leaves out line breaks, so the whole image is one line of text.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeIO(outputStream);
        }
    }
}
