/*
 * Exposes system sharing to Weex JavaScript. The share and shareWithCallback methods first check
 * the storage permission. If it is missing, they show an explanatory dialog, then request the
 * permission, and go on to openSystemShare once it is granted. openSystemShare turns a JSON string
 * with optional image (Base64), title and url fields into an ACTION_SEND intent and opens the
 * system chooser. The jsCallback field links shareWithCallback to onActivityResult, which reports
 * a denial when the permission settings page returns with request code 20005. saveFile and the
 * cache-deletion helpers handle image files on disk.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.FileUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

public class WXSystemShareModule extends WXModule{
    private static final String TAG = "WXSystemShareModule";
    /**
     * Set only by shareWithCallback, so it holds the callback of the most recent such call; share
     * never touches it.
     */
    private JSCallback jsCallback;
    @JSMethod
    public void share(String json) {

        // Fire-and-forget variant: no result ever goes back to JavaScript, and an empty argument
        // is only logged.
        MADPLogger.d("WXSystemShareModule::share::params" + json);

        if (TextUtils.isEmpty(json)) {
            MADPLogger.d(TAG,"params :"+json);
            return;
        }

        // Only the storage permission gates sharing; the dialog text below lists whichever of
        // camera and storage are still ungranted, but only storage is requested.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            //提醒框(二次授权提醒)
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage( PermissionUtils.describePermissions( PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(),Permission.CAMERA,Permission.STORAGE)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG,"开始申请权限");
                        AndPermission.with(mWXSDKInstance.getContext())
                                .requestCode(10041)
                                .permission(Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                                        // The null callback makes openSystemShare skip every
                                        // result notification.
                                        openSystemShare(json,null);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> permissions) {
                                        //用户点拒绝并且勾选了不询问, 需要重新开通权限才行
                                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), permissions)) {
                                            // Only a permanent denial gets the settings dialog
                                            // here; a plain denial ends silently. No activity or
                                            // request code is passed, unlike shareWithCallback,
                                            // and there is no callback to report to.
                                            AndPermission.defaultSettingDialog(mWXSDKInstance.getContext())
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(permissions))
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        MADPLogger.d(TAG,"权限被取消");
                                                    })
                                                    .setPositiveButton("确定")
                                                    .show();
                                        }
                                    }
                                })
                                .rationale((requestCode, rationale) ->
                                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).show()).start();
                    })
                    .show();
        } else {
            MADPLogger.d(TAG,"已有权限");
            openSystemShare(json,null);
        }

    }

    @JSMethod
    public void shareWithCallback(String json, JSCallback callback) {

        // An empty argument answers the callback at once with an empty string, so JavaScript is
        // not left waiting.
        if (TextUtils.isEmpty(json)) {
            MADPLogger.d("系统分享[shareWithCallback] 参数不能为空，请参考参数格式");
            if(callback != null){
                callback.invoke("");
            }
            return;
        }

        // Stored before the permission flow starts because the settings-page path finishes in
        // onActivityResult, which has no other access to the callback.
        this.jsCallback = callback;

        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            //提醒框(二次授权提醒)
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage( PermissionUtils.describePermissions( PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(),Permission.CAMERA,Permission.STORAGE)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG,"开始申请权限");
                        AndPermission.with(mWXSDKInstance.getContext())
                                .requestCode(10041)
                                .permission(Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                                        openSystemShare(json,callback);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> permissions) {
                                        //用户点拒绝并且勾选了不询问, 需要重新开通权限才行
                                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), permissions)) {
                                            // Requires the Weex context to be an Activity, or the
                                            // cast throws. The code 20005 is the one
                                            // onActivityResult checks when the settings page
                                            // returns.
                                            AndPermission.defaultSettingDialog((Activity) mWXSDKInstance.getContext(),20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(permissions))
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        MADPLogger.d(TAG,"权限被取消");
                                                        // Cancelling the settings dialog reports the denial
                                                        // immediately; choosing the positive button instead
                                                        // defers the report to onActivityResult.
                                                        WexCallbackUtils.invokeStringCallback(" 权限申请过程中用户点击了拒绝",callback);
                                                    })
                                                    .setPositiveButton("确定")
                                                    .show();
                                        }else{
                                            // A denial that can still be asked again is reported
                                            // straight away.
                                            WexCallbackUtils.invokeStringCallback(" 权限申请过程中用户点击了拒绝",callback);
                                        }
                                    }
                                })
                                .rationale((requestCode, rationale) ->
                                        AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).show()).start();
                    })
                    .show();
        } else {
            MADPLogger.d(TAG,"已有权限");
            openSystemShare(json,callback);
        }

    }

    /**
     * Every outcome (success, undecodable bitmap, bad JSON or any other exception) invokes the
     * callback with an empty string, so JavaScript cannot tell them apart from the value alone.
     */
    final void openSystemShare(String json,JSCallback callback){

        MADPLogger.d("WXSystemShareModule::share::params" + json);

        try {
            JSONObject jsonObject = new JSONObject(json);

            Intent sharedIntent = new Intent(Intent.ACTION_SEND);
            // The grant flags let the receiving app open the content URI attached as the stream
            // below.
            sharedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (jsonObject.has("image") && !TextUtils.isEmpty(jsonObject.optString("image"))) {
                sharedIntent.setType("image/*");

                // Malformed Base64 throws IllegalArgumentException, which the catch at the end
                // turns into an empty callback.
                byte[] decodedString = Base64.decode(jsonObject.optString("image"), Base64.NO_WRAP);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                if(decodedBitmap != null){
                    // Stores the bitmap in the shared image collection with no title or
                    // description and returns its content URI as a string.
                    String imageUrl = MediaStore.Images.Media.insertImage(mWXSDKInstance.getContext().getContentResolver(), decodedBitmap, null, null);
                    // insertImage can return null. In that case the bitmap is written to a JPEG
                    // file at quality 100, and that file is shared through the app's file provider
                    // instead. If that write fails too, the share ends in the catch below.
                    sharedIntent.putExtra(Intent.EXTRA_STREAM, imageUrl ==null || TextUtils.isEmpty(imageUrl)
                            ? FileProvider.getUriForFile(mWXSDKInstance.getContext(), "com.jallenia.customera.fileprovider", new File(saveFile(decodedBitmap,100)))
                            : Uri.parse(imageUrl));
                }else{
                    MADPLogger.d("系统分享 bitmap is null");
                    if(callback != null){
                        callback.invoke("");
                    }
                    return;
                }

            }else{
                // Without a usable image the intent carries text only.
                sharedIntent.setType("text/plain");
            }

            String textTitle = null;
            // A title is put in both the title and subject extras and also starts the shared text.
            if (jsonObject.has("title") && !TextUtils.isEmpty(jsonObject.optString("title"))) {
                textTitle = jsonObject.optString("title");
                sharedIntent.putExtra(Intent.EXTRA_TITLE, jsonObject.optString("title"));
                sharedIntent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.optString("title"));
            }

            if (jsonObject.has("url") && !TextUtils.isEmpty(jsonObject.optString("url"))) {
                // The url is appended with no separator: title "Hello" and url "u1" give
                // "Hellou1"; a url without a title gives just "u1".
                textTitle = (textTitle == null ? "" : textTitle) + jsonObject.optString("url");
                sharedIntent.putExtra(Intent.EXTRA_TEXT, textTitle);
                // The same combined text is also placed under the extra key "Kdescription".
                sharedIntent.putExtra("Kdescription", textTitle);
            }else{
                // Without a url the text extras hold the title, or null when there was none.
                sharedIntent.putExtra(Intent.EXTRA_TEXT, textTitle);
                sharedIntent.putExtra("Kdescription", textTitle);
            }

            Intent shareIntent = Intent.createChooser(sharedIntent, "分享到");
            mWXSDKInstance.getContext().startActivity(shareIntent);

            // startActivity only launches the chooser, so success here does not mean the user
            // finished sharing.
            MADPLogger.d("系统分享 success");
            if(callback != null){
                callback.invoke("");
            }

        } catch (Exception e) {
            MADPLogger.d("系统分享 调起系统分享异常：", e);
            if(callback != null){
                callback.invoke("");
            }
        }

    }

    /**
     * Builds the path as the disk cache directory plus fileName and deletes that file, or the
     * whole directory tree if it is one. A null or empty name returns without touching disk;
     * exceptions are printed and swallowed.
     */
    protected void deleteCachedJpg(@Nullable String fileName){

        if (TextUtils.isEmpty(fileName)){
            return;
        }

        String path;
        try {

            path = getDiskCacheDir(mWXSDKInstance.getContext()) + File.separator + fileName;

            File file = new File(path);
            recursionDeleteFile(file);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recursionDeleteFile(File file){
        // Delete results are ignored; a path that is neither a file nor a directory, such as a
        // missing one, is left alone.
        if(file.isFile()){
            file.delete();
            return;
        }
        if(file.isDirectory()){
            // listFiles may return null (for example on an I/O error), which is treated like an
            // empty directory.
            File[] childFile = file.listFiles();
            if(childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            // Children are removed first because File.delete fails on a non-empty directory.
            for(File f : childFile){
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Prefers the app's cache folder on external storage when that storage is mounted or built in;
     * otherwise it uses the internal cache folder.
     */
    private String getDiskCacheDir(Context context) {
        String cachePath = null;
        // 外部存储已挂载或不可移除时
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            // 使用context.getExternalCacheDir()获取外部存储上的缓存文件夹
            cachePath = context.getExternalCacheDir().getPath();
        }
        // Also covers the case where the external branch was skipped, so the method falls back to
        // internal storage.
        if (cachePath == null) {
            // 使用context.getCacheDir()获取私有目录下的缓存文件夹
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Writes the bitmap to a new file named from the current time in milliseconds plus
     * "_share.jpg" and returns its path, or null on any failure.
     */
    private String saveFile(Bitmap bm, int quality) {
        String file_path;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){// Android 10 及以上的存储适配
            // From Android 10 on, the file goes to an app-specific pictures folder from FileUtils;
            // below that, to the public DCIM/Camera folder.
            file_path = FileUtils.getFilesDirPath(mWXSDKInstance.getContext(), Environment.DIRECTORY_PICTURES) + "/" + System.currentTimeMillis() + "_share.jpg";
        }else{
            file_path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + System.currentTimeMillis() + "_share.jpg";
        }

        File f = new File(file_path);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(f);
            if (bm.compress(Bitmap.CompressFormat.JPEG, quality, outStream)) {
                MADPLogger.d("系统分享 保存为JPEG");
                outStream.flush();
                outStream.close();
                return file_path;
            } else if (bm.compress(Bitmap.CompressFormat.PNG, quality, outStream)) {
                MADPLogger.d("系统分享 保存为PNG");
                outStream.flush();
                outStream.close();

                return file_path;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Reached when both compress calls return false.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // 从权限设置页返回
        if(requestCode == 20005){
            MADPLogger.d(TAG,"system setting permission callback");
            WexCallbackUtils.invokeStringCallback(" 权限申请过程中用户点击了拒绝",jsCallback);
        }

        // Passed on so the base module still handles other request codes.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
