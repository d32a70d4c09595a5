/*
 * Static file helpers: copying between two paths, copying an asset into the app's data directory,
 * and mapping a file extension to a MIME type for CusWebViewApiUtil's intercepted responses.
 */
package tech.belnevex.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils2 {

    /**
     * Does nothing when the source does not exist; any exception is caught and printed, so the
     * caller gets no signal of failure, and an existing destination file is overwritten.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteCount = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    // Copies in chunks of at most 1444 bytes; the running total printed to
                    // standard output grows by each chunk's length.
                    byte[] buffer = new byte[1444];
                    int length;
                    while ((length = inStream.read(buffer)) != -1) {
                        byteCount += length;
                        System.out.println(byteCount);//字节数 文件大小
                        fs.write(buffer, 0, length);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyAssetToData(Context context, String src) throws IOException {

        // The target directory is built from the package name under "/data/data/", with a trailing
        // separator so the asset name can be appended directly.
        String dataDir = "/data/data/" + context.getPackageName() + File.separator;
        File dataDirectory = new File(dataDir);
        // Returns without copying when that path exists as a plain file instead of a directory.
        if (dataDirectory.exists() && dataDirectory.isFile()) {
            return;
        }
        // src serves as both the asset path and the output file name; if it contains subfolders,
        // those must already exist under the data directory or FileOutputStream throws.
        InputStream in = context.getAssets().open(src);
        OutputStream out = new FileOutputStream(dataDir + src);
        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Expects an extension with its leading dot, not a whole url; matching is exact and
     * case-sensitive, so ".PNG", null, empty or unknown extensions all return "text/html".
     */
    public static String getMimeType(String url) {
        String type = null;
        if (TextUtils.isEmpty(url)) {
            return "text/html";
        }
        if (url.equals(".html"))
            type = "text/html";
        else if (url.equals(".js"))
            type = "application/x-javascript";
        else if (url.equals(".css"))
            type = "text/css";
        else if (url.equals(".ttf"))
            type = "application/octet-stream";
        else if (url.equals(".json"))
            type = "text/json";
        else if (url.equals(".zip"))
            type = "application/zip";
        else if (url.equals(".jar"))
            type = "application/java-archive";
        else if (url.equals(".exe"))
            type = "application/octet-stream";
        else if (url.equals(".ico"))
            type = "application/octet-stream";
        else if (url.equals(".xml"))
            type = "text/xml";
        else if (url.equals(".png"))
            type = "image/png";
        else if (url.equals(".jpg"))
            type = "image/jpg";
        else if (url.equals(".jif"))
            type = "image/jpeg";
        else if (url.equals(".pdf"))
            type = "application/pdf";
        else if (url.equals(".jpeg"))
            type = "image/jpeg";
        else if (url.equals(".mp3"))
            type = "audio/mpeg";
        else if (url.equals(".wav"))
            type = "audio/x-wav";
        else if (url.equals(".rpm"))
            type = "audio/x-pn-realaudio-plugin";
        else if (url.equals(".ram"))
            type = "audio/x-pn-realaudio";
        else if (url.equals(".avi"))
            type = "video/x-msvideo";
        else if (url.equals(".mov"))
            type = "video/quicktime";
        else if (url.equals(".asf"))
            type = "video/x-ms-asf";
        else if (url.equals(".movie"))
            type = "video/x-sgi-movie";
        else if (url.equals(".mpg"))
            type = "video/mpeg";
        else if (url.equals(".mpeg"))
            type = "video/mpeg";
        else if (url.equals(".mp4"))
            type = "video/mp4";
        else
            type = "text/html";
        return type;
    }

}
