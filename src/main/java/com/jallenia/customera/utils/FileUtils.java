/*
 * Static helpers that pick cache and files directories, cut path strings apart, create target
 * files, write a bitmap as JPEG and empty one cache subfolder. clearCacheFile builds its folder
 * from getDiskCacheDir, and getPictureDirPath hands off to getFilesDirPath, so both inherit those
 * methods' fallback to internal storage. No state is kept between calls. Null or empty input gives
 * back the input, null, false or an early return rather than an exception.
 */
package com.jallenia.customera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件与目录工具
 */
public class FileUtils {

    /**
     * 外部存储可用时为外部缓存目录，否则为应用内部缓存目录
     */
    public static String getDiskCacheDir(Context context) {
        String cachePath = null;
        // External storage is used when it is mounted, or when it is built in (not removable) even
        // if not reported as mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can still return null, for example while shared storage is
            // unavailable, which leaves cachePath null for the fallback below.
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        if (cachePath == null) {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * 路径中最后一段，如 "file/a.pdf" 得到 "a.pdf"
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        // "file/a.pdf" has its last '/' at index 4, so substring(5) is "a.pdf"; a path ending in
        // '/' gives "" and a path with no '/' comes back whole.
        int index = filePath.lastIndexOf('/');
        return index < 0 ? filePath : filePath.substring(index + 1);
    }

    /**
     * 去掉路径中的文件名，如 ("file/a.pdf", "a.pdf") 得到 "file/"
     */
    public static String removePathSegment(String filePath, String segment) {
        // Only a textual suffix is removed: ("file/a.pdf", "a.pdf") keeps the first 10 - 5 = 5
        // characters, "file/", and ("file/xa.pdf", "a.pdf") gives "file/x".
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(segment) || !filePath.endsWith(segment)) {
            return filePath;
        }
        return filePath.substring(0, filePath.length() - segment.length());
    }

    /**
     * 在 rootDir/path 下得到名为 name 的文件，目录不存在时创建；目录无法创建时返回 null
     */
    public static File createDownloadFile(File rootDir, String path, String name) {
        if (rootDir == null || TextUtils.isEmpty(name)) {
            return null;
        }
        File dir = TextUtils.isEmpty(path) ? rootDir : new File(rootDir, path);
        // An existing directory skips mkdirs; mkdirs returning false means the folder could not be
        // made, so no File is handed out for it.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    /**
     * 应用专属外部目录（type 如 Environment.DIRECTORY_PICTURES），不可用时为内部 files 目录下的 type
     */
    public static String getFilesDirPath(Context context, String type) {
        // getExternalFilesDir returns null when shared storage is not available.
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        // The mkdirs result is not checked, so the path is returned whether or not the folder
        // could be created.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 应用专属的图片目录
     */
    public static String getPictureDirPath(Activity activity) {
        return getFilesDirPath(activity, Environment.DIRECTORY_PICTURES);
    }

    /**
     * 以 JPEG 写入 filePath，成功返回 true
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, int quality) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent folders are made first, because FileOutputStream cannot open a file in a
        // folder that does not exist.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // quality is the JPEG quality from 0 to 100; the result is false if the bitmap could
            // not be encoded, even though the file has already been created.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            return compressed;
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed on both the success path and the failure path.
            CloseUtils.closeIO(outputStream);
        }
    }

    /**
     * 删除缓存目录下 customDir 中的文件
     */
    public static void clearCacheFile(Context context, String customDir) {
        if (context == null || TextUtils.isEmpty(customDir)) {
            return;
        }
        File dir = new File(getDiskCacheDir(context), customDir);
        // listFiles returns null when the folder does not exist or is not a directory.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only plain files are deleted; subfolders and their contents stay, and a failed
            // delete is ignored.
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
