/*
 * Renders text into code bitmaps through the HMS Scan Kit and turns bitmaps into Base64 text or
 * cache file paths. The four create methods share black-on-white styling with a margin of 1,
 * differ only in code type and size, and log and return null when encoding fails. getImageFilePath
 * builds a timestamped JPEG path under the disk cache directory.
 */
package com.jallenia.customera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.hmsscankit.WriterException;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tech.belnevex.core.utils.MADPLogger;

public class QrUtils {
    private static final String TAG = "QrUtils";

    /**
     * 生成二维码
     */
    public static Bitmap createQrCode(String json, int size) {
        // Stays null unless buildBitmap succeeds; the result is a square QR code, size by size.
        Bitmap qrBitmap = null;
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                .setBitmapMargin(1).setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.WHITE).create();
        try {
            //创建二维码
            qrBitmap = ScanUtil.buildBitmap(json, HmsScan.QRCODE_SCAN_TYPE, size, size, options);
        } catch (WriterException e) {
            MADPLogger.e(TAG,"create qr code failed");
        }
        return qrBitmap;
    }

    /**
     * A square code of the given HmsScan type.
     */
    public static Bitmap createQrCodeOfType(String json, int type, int size) {
        // type goes straight to buildBitmap as an HmsScan code type.
        Bitmap qrBitmap = null;
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                .setBitmapMargin(1).setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.WHITE).create();
        try {
            //创建二维码
            qrBitmap = ScanUtil.buildBitmap(json, type, size, size, options);
        } catch (WriterException e) {
            MADPLogger.e(TAG,"create qr code failed");
        }
        return qrBitmap;
    }

    public static Bitmap createQrCodeSized(String json, int width, int height) {
        // Same as createQrCode, but width and height may differ.
        Bitmap qrBitmap = null;
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                .setBitmapMargin(1).setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.WHITE).create();
        try {
            //创建二维码
            qrBitmap = ScanUtil.buildBitmap(json, HmsScan.QRCODE_SCAN_TYPE, width, height, options);
        } catch (WriterException e) {
            MADPLogger.e(TAG,"create qr code failed");
        }
        return qrBitmap;
    }

    public static Bitmap createQrCodeInRange(String json, int type, int width, int height) {
        // Takes both code type and both dimensions from the caller.
        Bitmap qrBitmap = null;
        HmsBuildBitmapOption options = new HmsBuildBitmapOption.Creator()
                .setBitmapMargin(1).setBitmapColor(Color.BLACK)
                .setBitmapBackgroundColor(Color.WHITE).create();
        try {
            //创建二维码
            qrBitmap = ScanUtil.buildBitmap(json, type, width, height, options);
        } catch (WriterException e) {
            MADPLogger.e(TAG,"create qr code failed");
        }
        return qrBitmap;
    }

    public static String encodeBitmapToBase64(Bitmap bitmap){
        ByteArrayOutputStream outputStream = null;
        String encodeBase64;
        // A null bitmap, like any exception below, yields null.
        if (bitmap == null) {
            return null;
        }
        try {
            outputStream = new ByteArrayOutputStream();
            // JPEG at quality 100, which keeps no transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // written bytes and the second close in finally does nothing.
            outputStream.close();
            // NO_WRAP gives one line without line breaks.
            encodeBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
        return encodeBase64;
    }

    public static String getImageFilePath(Context context,String customDir) {
        if (context == null) {
            return null;
        }

        // The name is the current time to the second, so calls within the same second return the
        // same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        final String fileName = dateFormat.format(new Date());
        String dir = FileUtils.getDiskCacheDir(context)+File.separator+customDir;
        File cacheDir = new File(dir);
        // Creates the directory and any missing parents; the image file itself is not created
        // here.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return dir + File.separator + fileName + ".jpg";
    }
}
