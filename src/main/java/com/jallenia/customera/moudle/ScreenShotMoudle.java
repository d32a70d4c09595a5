/*
 * Captures a Weex component's host view as a bitmap and saves it as a JPEG in the device's shared
 * image collection, then answers the JS caller with "success" or "fail". screenshots first checks
 * storage permission and asks for it through an explanatory dialog when it is missing. It then
 * sets context and calls saveBitmap2Gallery, which draws the view on the calling thread and does
 * the file and MediaStore work in a ThreadPoolUtils task. Below Android Q the JPEG is written
 * straight to DCIM/Camera. From Q on it is written to an app-specific file and copied into a new
 * MediaStore entry.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.jallenia.customera.utils.CloseUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.SDCardUtils;
import com.jallenia.customera.utils.ThreadPoolUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

public class ScreenShotMoudle extends WXModule {

    private static final String TAG = "ScreenShotMoudle";
    /**
     * Set to the instance's Activity by screenshots before each save. toSysAlbum,
     * saveBitmap2SelfDirectory and the background task all read it, so saveBitmap2Gallery must not
     * run before it is assigned.
     */
    Activity context;
    /**
     * Holds the callback of the latest screenshots call. The save task's onSuccess and onError
     * answer through it, so if a second call arrives before a save finishes, the earlier save
     * reports to the newer callback.
     */
    private JSCallback mCallback;

    @JSMethod
    public void screenshots(final String componentRef, final JSCallback callback) {
        mCallback = callback;
        // When hasPermission reports the storage group as not granted, a non-cancelable dialog
        // listing the ungranted permissions is shown first. The system request starts only when
        // its single button is pressed, so the user cannot dismiss the dialog without starting the
        // request.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), Permission.STORAGE)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG, "开始申请权限");
                        // Request code 123 is only passed through to the listener, and the
                        // listener's methods never inspect it.
                        AndPermission.with(mWXSDKInstance.getContext())
                                .requestCode(123)
                                .permission(Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        MADPLogger.d("location", "权限申请成功 ===========>>");
                                        // Context is set here as well because this path skips the
                                        // else branch below, and the save reads it.
                                        context = (Activity) mWXSDKInstance.getContext();
                                        // The name is "IMG" plus the current millisecond count.
                                        // The extension is added later in saveBitmap2Gallery,
                                        // giving a file such as IMG<millis>.jpg.
                                        final String fileName = "IMG" + System.currentTimeMillis();
                                        saveBitmap2Gallery(componentRef, fileName);

                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        MADPLogger.d("location", "权限申请失败 ===========>>");
                                        // The settings dialog appears only when a permission was
                                        // denied with "don't ask again". In every denial, JS still
                                        // receives "fail" right after this check, without waiting
                                        // for the user to act on that dialog.
                                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                                            AndPermission.defaultSettingDialog(mWXSDKInstance.getContext())
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消", (dialog, which) -> logPermissionCancelled(dialog, which))
                                                    .setPositiveButton("确定").show();
                                        }
                                        WexCallbackUtils.invokeStringCallback("fail", callback);
                                    }

                                    private void logPermissionCancelled(DialogInterface dialog, int which) {
                                        MADPLogger.d(TAG, "权限被取消");
                                    }
                                }).rationale((requestCode, rationale) -> {
                            // The rationale dialog resumes the request (onSucceed) or cancels it
                            // (onFailed, "fail"), so JS is answered once the user has chosen.
                            AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).show();
                        })
                                .start();

                    }).show();
        } else {
            MADPLogger.d(TAG, "已有权限");
            context = (Activity) mWXSDKInstance.getContext();
            String fileName = "IMG" + System.currentTimeMillis();
            saveBitmap2Gallery(componentRef, fileName);
        }
    }


    //截图
    private Bitmap saveCutPic(View view, File f, String picName) {
        // Reads the view's drawing cache instead of drawing into a new canvas. If the cache yields
        // null, nothing is written and null is returned.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            try {
                // The PNG goes to a "mobilebanke" folder at the external storage root. Any write
                // error is swallowed, so the bitmap is returned whether or not the file was
                // written.
                File file = new File(Environment.getExternalStorageDirectory(), "mobilebanke");
                if (!file.exists())
                    file.mkdir();
                File savefile = new File(file, picName + ".png");
                FileOutputStream fos = new FileOutputStream(savefile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 保存文件到系统相册
     *
     * @param file
     */
    private void toSysAlbum(File file, String picName) {
        // 把文件插入到系统图库
        try {
            // insertImage copies the file into the media store under picName. A missing file is
            // only printed, and the broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), picName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
// 最后通知图库更新
        Intent intent = null;
        // A directory triggers a media-mounted broadcast to the system media scanner receiver
        // covering all of external storage. A single file asks for only that file to be scanned.
        if (file.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
        }
        context.sendBroadcast(intent);
    }

    /**
     * 保存组件截图到相册
     *
     * @param componentRef
     * @param fileName
     */
    final void saveBitmap2Gallery(final String componentRef, final String fileName) {
        // The bitmap is drawn on the calling thread before the task is queued, so the view is
        // never touched from the background. A null result from getBitmap is passed on to compress
        // inside the task.
        Bitmap bitmap = getBitmap(componentRef);
        ThreadPoolUtils.execute(new ThreadPoolUtils.Task<Object>() {
            @Override
            @Nullable
            public Object doInBackground() throws Throwable {
                final String jpgName = fileName + ".jpg";
                // Before Q the JPEG is written directly to a public path. From Q on, shared media
                // is written through a MediaStore entry instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String path = SDCardUtils.getSDCardPath() + Environment.DIRECTORY_DCIM
                            + File.separator + "Camera" + File.separator;
                    FileOutputStream fos = null;
                    File file = null;
                    try {
                        file = new File(path, jpgName);
                        // Quality 100 is the highest JPEG setting. The stream is closed in finally
                        // even when compress throws.
                        fos = new FileOutputStream(file.toString());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed write is reported as "fail", and no media entry is added.
                        throw e;
                    } finally {
                        if (fos != null) {
                            //保存后关闭流
                            fos.close();

                        }
                    }
                    //保存ok，通知系统多媒体库更新
                    ContentValues values = new ContentValues();
                    // The entry is registered by its absolute file path in the DATA column. The
                    // content URI returned by insert, not a file URI, is what the scan broadcast
                    // carries.
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    context.sendBroadcast(intent);

                } else {
                    // The app-specific file is only a temporary source for the byte copy below. It
                    // is deleted in finally whatever the outcome.
                    File cacheFile = saveBitmap2SelfDirectory(bitmap, jpgName);
//创建要保存的媒体内容的信息
                    ContentValues values = new ContentValues();
//设置文件描述
                    values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "This is an qr image");
//设置文件显示名称
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, jpgName);
//设置文件格式
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
//设置文件标题
                    values.put(MediaStore.Images.ImageColumns.TITLE, "Image.jpg");
//对于图片，我们也可以在添加媒体项的时候去设置存放的文件夹路径
                    values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/");
//调用ContentResolver的insert()方法，去添加媒体项
                    Uri insertUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver resolver = context.getContentResolver();
                    // insert creates the entry before any bytes exist, so the entry must be
                    // deleted again if the copy does not complete. A null result leads to the
                    // IOException below.
                    Uri resultUri = resolver.insert(insertUri, values);
                    BufferedInputStream bis = null;
                    OutputStream os = null;
                    try {
                        // If saveBitmap2SelfDirectory failed silently, opening the missing file
                        // throws FileNotFoundException. Because that is an IOException, the new
                        // entry is deleted and the error is rethrown.
                        bis = new BufferedInputStream(new FileInputStream(cacheFile));
//得到媒体内容的uri后，一般接着就去往Uri里写入数据了。这个使用outputStream来完成，是我们最常用的方式。
                        if (resultUri != null) {
                            os = resolver.openOutputStream(resultUri);
                        }
                        // If the insert or the stream open yields null, or the copy fails, the entry
                        // is removed and JS gets "fail".
                        if (os != null) {
                            // The copy runs in 4096-byte chunks. For example, a 10,000-byte file
                            // is read as 4096, 4096 and 1808 bytes, after which read returns -1
                            // and the loop ends.
                            byte[] buffer = new byte[1024 * 4];
                            int len;
                            while ((len = bis.read(buffer)) != -1) {
                                os.write(buffer, 0, len);
                            }
                            os.flush();
                        } else {
                            throw new IOException("no media entry to write");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (resultUri != null) {
                            resolver.delete(resultUri, null, null);
                        }
                        throw e;
                    } finally {
                        CloseUtils.closeIO(os, bis);
                        cacheFile.delete();
                    }
                }
                return null;
            }


            @Override
            public void onSuccess(@Nullable Object result) {
                MADPLogger.d("图片已保存");
                // Answers through the field rather than the captured parameter, so the latest
                // screenshots caller is the one notified.
                WexCallbackUtils.invokeStringCallback("success", mCallback);

            }

            @Override
            public void onCancel() {
                // A cancelled task sends nothing, so the JS callback is left unanswered in that
                // case.
                MADPLogger.d("保存取消");
            }

            @Override
            public void onError(Throwable t) {
                MADPLogger.d("保存失败");
                WexCallbackUtils.invokeStringCallback("fail", mCallback);
            }
        });
    }

    private File saveBitmap2SelfDirectory(Bitmap bitmap, String title) {
        // getExternalFilesDir gives the app's own Pictures folder on external storage, which needs
        // no storage permission to write.
        File appSpecificExternalDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File cacheFile = new File(appSpecificExternalDir, title);
        FileOutputStream fos = null;
        // Write errors are only printed and the File is returned regardless, so callers cannot
        // tell from the result whether it holds image data.
        try {
            fos = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cacheFile;
    }

    private Bitmap getBitmap(final String componentRef) {
        WXComponent component = findComponent(componentRef);
        // A missing component or host view makes this method return null instead of a bitmap.
        if (component == null) return null;

        // The cast requires the host view to be a ViewGroup. Any other View type throws
        // ClassCastException here.
        ViewGroup hostView = (ViewGroup) component.getHostView();

        if (hostView == null) return null;

        // The bitmap matches the view's laid-out size at 4 bytes per pixel, so a 300 by 200 view
        // takes 240,000 bytes. A width or height of 0, as before layout, makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(hostView.getWidth(), hostView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The transparent fill leaves any pixels the view does not paint transparent, which the
        // later JPEG output has no alpha channel to keep.
        canvas.drawColor(Color.TRANSPARENT);
// 调用系统底层代码,将view的内容绘制到 canvas 上，注意并不是整个应用程序的窗口
        hostView.draw(canvas);

        return bitmap;
    }
}
