/*
 * Saves a bitmap as a JPEG in the app's cache and sends it with an explicit ACTION_SEND intent to
 * one of two share screens of a fixed external app. Both public methods go through shareImage,
 * which returns silently on null input and shows a toast when the app is missing or the save
 * fails.
 */
package com.jallenia.customera.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jallenia.customera.utils.FileUtils;

import java.io.File;

/**
 * 通过系统分享把图片交给微信（好友 / 朋友圈）
 */
public class SystemShare {

    /**
     * Package that must be installed; the two UI constants name share activities inside it.
     */
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WECHAT_FRIENDS_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String WECHAT_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    /**
     * getUriForFile needs a provider with this authority whose paths cover the share folder in the
     * cache dir, or it throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.jallenia.customera.fileprovider";
    private static final String SHARE_DIR = "share";

    public static void shareToFriendCircle(Bitmap bitmap, Context context) {
        shareImage(bitmap, context, WECHAT_TIMELINE_UI);
    }

    public static void shareToFriends(Bitmap bitmap, Context context) {
        shareImage(bitmap, context, WECHAT_FRIENDS_UI);
    }

    private static void shareImage(Bitmap bitmap, Context context, String wechatUi) {
        if (bitmap == null || context == null) {
            return;
        }
        if (!isWechatInstalled(context)) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // A timestamped name gives each share its own file; it is written at quality 100.
        File file = new File(FileUtils.getDiskCacheDir(context) + File.separator + SHARE_DIR,
                System.currentTimeMillis() + "_share.jpg");
        if (!FileUtils.saveBitmap(bitmap, file.getPath(), 100)) {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The receiving app gets a content uri, readable through the grant flag below, instead of
        // a file path.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component skips the system chooser and opens the given screen directly.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, wechatUi));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // 调用方传入的是 Application，需要新任务栈；微信读取图片需要 uri 读权限
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
