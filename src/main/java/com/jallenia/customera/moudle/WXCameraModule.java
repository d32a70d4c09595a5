/*
 * Exposes three calls to Weex JavaScript: capture a photo with the camera, save a Base64 image
 * into the device gallery, and pick a gallery image that is then cropped. Each call first checks
 * the camera and storage permissions; if they are missing, it shows a prompt and then requests
 * them. Once granted, the camera and gallery calls start another activity, and onActivityResult
 * dispatches on the request code to the handlers. The handlers scale and compress the image,
 * Base64-encode it and answer JS with JSON holding isSuccess, error, imgBase64 and imgPath. The
 * handlers share three pieces of state: mCallback for the latest caller, imageUri for the pending
 * capture, and the static cropPictureTempUri, which crop() sets and the crop branch reads.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.FileUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

/**
 * Activity results arrive in onActivityResult long after the JS call has returned, so each entry
 * method first stores its callback in mCallback. Paths that finish inside the entry method or its
 * permission listener answer through the callback parameter instead. A second JS call made before
 * an activity result arrives replaces mCallback, so that result goes to the newer caller.
 */
public class WXCameraModule extends WXModule {
    private static final String TAG = "WXCameraModule";
    /**
     * onActivityResult dispatches on these request codes. The camera and gallery codes are also
     * reused as the permission request codes of startCamera and startGallery, while
     * savePhotoToCamera requests permissions with 1004, which onActivityResult does not handle.
     */
    private static final int REQUEST_CODE_CAMERA = 1001;
    private static final int REQUEST_CODE_GALLERY = 1002;
    private static final int REQUEST_CODE_CROP = 1003;
    /**
     * Holds the callback of the most recent JS call. The REQUEST_CODE_CAMERA branch checks it for
     * null before invoking it; the other result paths pass it to WexCallbackUtils.
     * onActivityDestroy sets it to null.
     */
    private JSCallback mCallback;
    /**
     * Static, so every instance of this module shares it. crop() assigns a fresh file Uri before
     * each crop activity starts, and the REQUEST_CODE_CROP branch and dealCrop read the crop
     * output from it.
     */
    private static Uri cropPictureTempUri;
    /**
     * MediaStore row made by the latest camera launch, into which the capture app writes the
     * photo. It stays set after the result is handled and is only replaced by the next launch.
     */
    Uri imageUri;

    /**
     * Launches the system camera so that it writes a full-size photo into a new MediaStore row.
     * The photo is delivered later through onActivityResult with REQUEST_CODE_CAMERA. Failures
     * found before launch (no external storage, denied permissions) are answered at once through
     * the callback parameter.
     */
    @SuppressWarnings("unused")
    @JSMethod
    public void startCamera(final JSCallback callback) {
        mCallback = callback;
        // Both CAMERA and STORAGE must already be granted to take this direct path; if either is
        // missing, the permission prompt below is shown.
        if (AndPermission.hasPermission(
                mWXSDKInstance.getContext(),PermissionUtils.flattenToList(Permission.CAMERA,Permission.STORAGE))){
            MADPLogger.d(TAG,"已有权限");
            // The capture target lives in external MediaStore, so when external storage is not
            // mounted, the camera is not started and JS gets isSuccess "0" at once.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 调用相机
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // An empty ContentValues inserts a blank image row. Its Uri, passed as
                // EXTRA_OUTPUT, tells the camera app where to write. ContentResolver.insert may
                // return null, and onActivityResult reports a null imageUri as "no image".
                ContentValues values = new ContentValues();
                imageUri = mWXSDKInstance.getContext().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                ((Activity) mWXSDKInstance.getContext()).
                        startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else {
                // isSuccess is sent as the string "0" or "1", not a boolean, in every JSON answer
                // of this module.
                JSONObject result = new JSONObject();
                result.put("isSuccess","0");
                result.put("error","设备没有SD卡");
                MADPLogger.d("WXCameraModule::startCamera::devices has not SD storage");
                if(callback!=null){
                    MADPLogger.d("WXCameraModule::startCamera::result:"+result.toJSONString());
                    callback.invoke(result.toJSONString());
                }
            }
        }else {
            // The prompt cannot be dismissed by back or outside touch, so the only way on is the
            // button that starts the request. Its message lists just the permissions not yet
            // granted.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils
                            .getUngrantedPermissions(
                                    mWXSDKInstance.getContext(),Permission.CAMERA,Permission.STORAGE
                            )))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG,"开始申请权限");
                        // REQUEST_CODE_CAMERA doubles as the permission request code, which is
                        // what onSucceed and onFailed receive as requestCode.
                        AndPermission.with(mWXSDKInstance.getContext())
                                .requestCode(REQUEST_CODE_CAMERA)
                                .permission(Permission.CAMERA,Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode,
                                                          @NonNull List<String> grantedPermissions) {
                                        // Repeats the already-granted launch, including the
                                        // storage check, because this runs only after the user
                                        // grants the permissions.
                                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                            // 调用相机
                                            Intent intent = new Intent(
                                                    MediaStore.ACTION_IMAGE_CAPTURE);
                                            ContentValues values = new ContentValues();
                                            imageUri = mWXSDKInstance.getContext().getContentResolver().insert(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            ((Activity) mWXSDKInstance.getContext()).
                                                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                        } else {
                                            JSONObject result = new JSONObject();
                                            result.put("isSuccess","0");
                                            result.put("error","设备没有SD卡");
                                            MADPLogger.d("WXCameraModule::startCamera::devices has not SD storage");
                                            WexCallbackUtils.invokeStringCallback(result.toJSONString(),callback);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode,
                                                         @NonNull List<String> deniedPermissions) {
                                        // When a permission was denied with "don't ask again", the
                                        // request can no longer show a system prompt, so a dialog
                                        // pointing to the settings page is shown instead. Its code
                                        // 20005 matches the onActivityResult branch that answers
                                        // with a failure.
                                        if(AndPermission.hasAlwaysDeniedPermission(
                                                mWXSDKInstance.getContext(),deniedPermissions)){
                                            AndPermission.defaultSettingDialog(
                                                    ((Activity) mWXSDKInstance.
                                                            getContext()),20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(
                                                            "我们需要的一些权限被您拒绝或者系统发生错误申请失败，" +
                                                                    "请您到设置页面手动授权，否则功能无法正常使用！"
                                                    )
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        // Cancelling the settings dialog ends the call with
                                                        // isSuccess "0", through the callback parameter
                                                        // rather than mCallback.
                                                        HashMap<String,Object> callbackMap=new HashMap<>();
                                                        callbackMap.put("isSuccess","0");
                                                        callbackMap.put("error",
                                                                "权限申请过程中用户点击了拒绝并且不再显示" +
                                                                        "请求弹框");
                                                        WexCallbackUtils.invokeCallback(callbackMap,callback);
                                                    }).setPositiveButton("去设置")
                                                    .show();
                                        }else{
                                            // An ordinary denial (the system can still ask again
                                            // next time) fails the call at once without any
                                            // further dialog.
                                            HashMap<String,Object> callbackMap=new HashMap<>();
                                            callbackMap.put("isSuccess","0");
                                            callbackMap.put("error",
                                                    "权限申请过程中用户点击了拒绝并且不再显示请求弹框");
                                            WexCallbackUtils.invokeCallback(callbackMap,callback);
                                        }

                                    }
                                })
                                .rationale((requestCode, rationale)->
                                        AndPermission.rationaleDialog(
                                                mWXSDKInstance.getContext(),
                                                rationale).setNegativeButton("取消", (cancelDialog, cancelWhich) -> {
                                            // The rationale dialog appears when the system wants
                                            // an explanation before asking again. Its cancel
                                            // button first answers JS and then cancels the pending
                                            // request.
                                            HashMap<String,Object> callbackMap=new HashMap<>();
                                            callbackMap.put("isSuccess","0");
                                            callbackMap.put("error",
                                                    "权限申请过程中用户点击了拒绝并且不再显示请求弹框");
                                            WexCallbackUtils.invokeCallback(callbackMap,callback);
                                            rationale.cancel();
                                        }).show())
                                .start();
                    }).show();
        }

    }

    /**
     * Decodes a Base64 image, stores it as a new gallery image and announces it to the media
     * scanner. Unlike the other two entries, it answers JS with the plain strings "success" or
     * "fail" instead of JSON, and it never starts an activity for a result.
     */
    @SuppressWarnings("unused")
    @JSMethod
    public void savePhotoToCamera(final String imgBase64, final JSCallback callback){
        mCallback = callback;
        if (AndPermission.hasPermission(
                mWXSDKInstance.getContext(),PermissionUtils.flattenToList(Permission.CAMERA,Permission.STORAGE))){
            MADPLogger.d(TAG,"已有权限");
            // A null or empty string fails before any decoding, so Base64.decode never sees empty
            // input.
            if (TextUtils.isEmpty(imgBase64)){
                MADPLogger.d("WXCameraModule::savePhotoToCamera::params imgBase64 is empty");
                WexCallbackUtils.invokeStringCallback("fail",callback);
                return;
            }
            // NO_WRAP decoding expects the string without line breaks.
            // BitmapFactory.decodeByteArray returns null when the bytes are not an image format it
            // can read.
            byte[] decode = Base64.decode(imgBase64,Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode,0,decode.length);
            // The image is stored in the MediaStore under a title of IMG_ plus epoch
            // milliseconds. The returned string becomes the Uri announced to the media
            // scanner; null (not stored) answers "fail" like an undecodable image.
            String saved = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                    mWXSDKInstance.getContext().getContentResolver(),
                    bitmap,"IMG_"+ System.currentTimeMillis(),null);
            if(saved!=null){
                // insertImage returns a content Uri string for the stored row. That Uri is what
                // the scan broadcast below carries as its data.
                Uri uri=Uri.parse(saved);
                Intent imgMediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                imgMediaScanIntent.setData(uri);
                mWXSDKInstance.getContext().sendBroadcast(imgMediaScanIntent);
                MADPLogger.d("WXCameraModule::savePhotoToCamera::success");
                WexCallbackUtils.invokeStringCallback("success",callback);
            }else{
                MADPLogger.d("WXCameraModule::savePhotoToCamera::bitmap is null or not saved");
                WexCallbackUtils.invokeStringCallback("fail",callback);
            }
        }else {
            // This prompt shows only a title and the button; it has no permission list as a
            // message.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG,"开始申请权限");
                        // Permission request code 1004 is used only here; the results arrive in
                        // the listener below, not in onActivityResult.
                        AndPermission.with(mWXSDKInstance.getContext())
                                .requestCode(1004)
                                .permission(Permission.CAMERA,Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode,
                                                          @NonNull List<String> grantedPermissions) {
                                        // Re-checks the input after the grant, since this listener
                                        // runs later and independently of the granted path above.
                                        if (TextUtils.isEmpty(imgBase64)){
                                            MADPLogger.d("WXCameraModule::savePhotoToCamera::params imgBase64 is empty");
                                            WexCallbackUtils.invokeStringCallback("fail",callback);
                                            return;
                                        }
                                        byte[] decode = Base64.decode(imgBase64,Base64.NO_WRAP);
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode,0,decode.length);
                                        String saved = bitmap == null ? null : MediaStore.Images.Media.insertImage(
                                                mWXSDKInstance.getContext().getContentResolver(),
                                                bitmap,"IMG_"+ System.currentTimeMillis(),null);
                                        if(saved!=null){
                                            Uri uri=Uri.parse(saved);
                                            Intent imgMediaScanIntent = new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                            imgMediaScanIntent.setData(uri);
                                            mWXSDKInstance.getContext().sendBroadcast(imgMediaScanIntent);
                                            MADPLogger.d("WXCameraModule::savePhotoToCamera::success");
                                            WexCallbackUtils.invokeStringCallback("success",callback);
                                        }else{
                                            MADPLogger.d("WXCameraModule::savePhotoToCamera::bitmap is null or not saved");
                                            WexCallbackUtils.invokeStringCallback("fail",callback);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode,
                                                         @NonNull List<String> deniedPermissions) {
                                        // The settings dialog uses code 20006, which
                                        // onActivityResult answers with "fail". Its message
                                        // describes the permissions in deniedPermissions.
                                        if(AndPermission.hasAlwaysDeniedPermission(
                                                mWXSDKInstance.getContext(),deniedPermissions)){
                                            AndPermission.defaultSettingDialog(
                                                    ((Activity) mWXSDKInstance.
                                                            getContext()),20006)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(
                                                            PermissionUtils.getDeniedPermissionMessage(deniedPermissions)
                                                    )
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        MADPLogger.d(TAG,"权限被取消");
                                                        WexCallbackUtils.invokeStringCallback("fail",callback);
                                                    }).setPositiveButton("确定")
                                                    .show();
                                        }else{
                                            // An ordinary denial answers "fail" at once.
                                            MADPLogger.d("WXCameraModule::savePhotoToCamera::permission deny by user");
                                            WexCallbackUtils.invokeStringCallback("fail",callback);
                                        }

                                    }
                                })
                                .rationale((requestCode, rationale)->
                                        AndPermission.rationaleDialog(
                                                mWXSDKInstance.getContext(),
                                                rationale).show()
                                ).start();
                    }).show();
        }
    }

    /**
     * Opens an image picker. The chosen image comes back through onActivityResult with
     * REQUEST_CODE_GALLERY, is passed on to the system crop activity, and the cropped result is
     * finally answered from the REQUEST_CODE_CROP branch.
     */
    @SuppressWarnings("unused")
    @JSMethod
    public void startGallery(final JSCallback callback){
        mCallback = callback;
        if (AndPermission.hasPermission(
                mWXSDKInstance.getContext(),PermissionUtils.flattenToList(Permission.CAMERA,Permission.STORAGE))){
            MADPLogger.d(TAG,"已有权限");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 打开本地图库
                Intent intent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                } else {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                }
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_GALLERY);
            } else {
                // The failure goes out as a map through invokeCallback, not as a JSON string as in
                // startCamera.
                HashMap<String,Object> map=new HashMap<>();
                map.put("isSuccess","0");
                map.put("error","设备没有SD卡");
                WexCallbackUtils.invokeCallback(map,callback);
            }
        }else {
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils
                            .getUngrantedPermissions(
                                    mWXSDKInstance.getContext(),Permission.CAMERA,Permission.STORAGE
                            )))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG,"开始申请权限");
                        // REQUEST_CODE_GALLERY doubles as the permission request code for this
                        // request.
                        AndPermission.with(mWXSDKInstance.getContext())
                                .requestCode(REQUEST_CODE_GALLERY)
                                .permission(Permission.CAMERA,Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode,
                                                          @NonNull List<String> grantedPermissions) {
                                        // Same launch as the granted path above, run once the user
                                        // grants the permissions.
                                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                            // 打开本地图库
                                            Intent intent;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            } else {
                                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                                intent.setType("image/*");
                                            }
                                            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE_GALLERY);
                                        } else {
                                            HashMap<String,Object> map=new HashMap<>();
                                            map.put("isSuccess","0");
                                            map.put("error","设备没有SD卡");
                                            WexCallbackUtils.invokeCallback(map,callback);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode,
                                                         @NonNull List<String> deniedPermissions) {
                                        // This reuses settings code 20005 from startCamera, so
                                        // onActivityResult answers both callers with the same
                                        // failure map.
                                        if(AndPermission.hasAlwaysDeniedPermission(
                                                mWXSDKInstance.getContext(),deniedPermissions)){
                                            AndPermission.defaultSettingDialog(
                                                    ((Activity) mWXSDKInstance.
                                                            getContext()),20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(
                                                            PermissionUtils.getDeniedPermissionMessage(deniedPermissions)
                                                    )
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        // Cancel answers with an error text that differs
                                                        // from the one startCamera sends in the same
                                                        // situation.
                                                        HashMap<String,Object> callbackMap=new HashMap<>();
                                                        callbackMap.put("isSuccess","0");
                                                        callbackMap.put("error","权限申请过程中用户点击了拒绝");
                                                        WexCallbackUtils.invokeCallback(callbackMap,callback);
                                                    }).setPositiveButton("去设置")
                                                    .show();
                                        }else{
                                            // An ordinary denial fails the call at once with the
                                            // same error map as the cancel above.
                                            HashMap<String,Object> callbackMap=new HashMap<>();
                                            callbackMap.put("isSuccess","0");
                                            callbackMap.put("error","权限申请过程中用户点击了拒绝");
                                            WexCallbackUtils.invokeCallback(callbackMap,callback);
                                        }

                                    }
                                })
                                .rationale((requestCode, rationale)->{
                                    // The rationale dialog resumes the request (onSucceed) or
                                    // cancels it (onFailed), which then answers JS.
                                    AndPermission.rationaleDialog(
                                            mWXSDKInstance.getContext(),
                                            rationale).show();
                                }).start();
                    }).show();
        }
    }

    /**
     * Dispatches results of every activity this module started. resultCode is never read, so each
     * branch decides success from whether an image can actually be obtained. All answers go to
     * mCallback, the callback of the latest JS call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera result: imageUri was set when the capture started.
        if (requestCode == REQUEST_CODE_CAMERA) {
            JSONObject result = new JSONObject();
            //从相机返回的图片数据是uri形式,需要转换成bitmap
            if(imageUri==null){
                // A null imageUri means the MediaStore insert failed, so there was no row to read.
                result.put("isSuccess","0");
                result.put("error","未获取到图片");
                MADPLogger.d("WXCameraModule::onActivityResult::REQUEST_CODE_CAMERA imageUri is null");
                if(mCallback!=null){
                    MADPLogger.d("WXCameraModule::onActivityResult::result:"+result.toJSONString());
                    mCallback.invoke(result.toJSONString());
                }
                return;
            }
            // The camera branch reads the photo from imageUri, not from data, because EXTRA_OUTPUT
            // sent the capture into that MediaStore row. This path goes to handleCameraResult and
            // is never cropped.
            handleCameraResult(imageUri);
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            JSONObject result = new JSONObject();
            // A null intent, as a picker can return when nothing was chosen, ends the call with
            // "no image" before any Uri is read.
            if (data == null){
                result.put("isSuccess","0");
                result.put("error","未获取到图片");
                MADPLogger.d("WXCameraModule::onActivityResult::REQUEST_CODE_GALLERY intent data is null");
                WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
                return;
            }
            // data.getData() may still be null here; handleResult checks for that.
            handleResult(data.getData());
        } else if (requestCode == REQUEST_CODE_CROP){
            JSONObject result = new JSONObject();
            // return-data was false, so the cropped image is read from cropPictureTempUri rather
            // than from the result intent. It is null when the process was restarted meanwhile.
            Bitmap bitmap = cropPictureTempUri == null ? null : dealCrop(mWXSDKInstance.getContext());
            // A null bitmap covers both a missing temp Uri and a crop file that could not be
            // opened or decoded.
            if(bitmap==null){
                result.put("isSuccess","0");
                result.put("error","未获取到图片");
                MADPLogger.d("WXCameraModule::handleResult::getBitmapFromUri return bitmap is null");
                WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
                return;
            }
            // zoomToSize recycles the bitmap it is given, so only scaledBitmap is used from here
            // on.
            Bitmap scaledBitmap =zoomToSize(bitmap);
            if(scaledBitmap==null){
                result.put("isSuccess","0");
                result.put("error","未获取到图片");
                MADPLogger.d("WXCameraModule::handleResult::compressImage return bitmap is null");
                WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
                return;
            }
            // imgPath is the path of the file the crop activity wrote, not a new copy; the image
            // in imgBase64 is the scaled and re-encoded version of it.
            File file = new File(cropPictureTempUri.getPath());
            String imgPath = file.getAbsolutePath();
            // bitmapToBase64 returns null on failure, and TextUtils.isEmpty treats null as empty.
            String imgBase64=bitmapToBase64(scaledBitmap);
            if(TextUtils.isEmpty(imgBase64)){
                result.put("isSuccess","0");
                result.put("error","未获取到图片");
                MADPLogger.d("WXCameraModule::handleResult::bitmap convert to base64[bitmapToBase64] result is null");
                WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
                return;
            }
            // The success JSON carries three keys: the Base64 JPEG, isSuccess "1" and the file
            // path.
            result.put("imgBase64",imgBase64);
            result.put("isSuccess","1");
            result.put("imgPath",imgPath);
            MADPLogger.d("WXCameraModule::handleResult::record result imgBase64:"+imgBase64);
            MADPLogger.d("WXCameraModule::handleResult::record result isSuccess:1");
            MADPLogger.d("WXCameraModule::handleResult::record result imgPath:"+imgPath);
            WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
        }else if(requestCode == 20005){
            // Returning from the settings page opened with code 20005 always reports failure,
            // whatever was changed there; the user must call the entry method again.
            MADPLogger.d(TAG,"system setting permission callback");
            HashMap<String,Object> callbackMap=new HashMap<>();
            callbackMap.put("isSuccess","0");
            callbackMap.put("error","权限申请过程中用户点击了拒绝");
            WexCallbackUtils.invokeCallback(callbackMap,mCallback);
        }else if(requestCode == 20006){
            // Code 20006 belongs to savePhotoToCamera, so the answer is its plain "fail" string.
            MADPLogger.d(TAG,"system setting permission callback");
            WexCallbackUtils.invokeStringCallback("fail",mCallback);
        }
    }

    /**
     * Does no decoding itself: it forwards the picked Uri to the system crop activity with a 200
     * by 200 output and a 1:1 ratio. The answer to JS comes later, from the REQUEST_CODE_CROP
     * branch.
     */
    private void handleResult(Uri dataUri){
        JSONObject result = new JSONObject();
        if(dataUri==null){
            result.put("isSuccess","0");
            result.put("error","未获取到图片");
            MADPLogger.d("WXCameraModule::handleResult::dataUri is null");
            WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
            return;
        }
        ((Activity) mWXSDKInstance.getContext()).
                startActivityForResult(
                    crop(((Activity) mWXSDKInstance.getContext()),dataUri, 200, 200, 1, 1),
                        REQUEST_CODE_CROP
                );
    }

    /**
     * Turns the captured photo into the JS answer. Steps, in order: read the bitmap, correct its
     * rotation from EXIF, scale and compress it, save a JPEG copy under Downloads, Base64-encode
     * it, and answer with the encoded data and the saved path. Each failure answers isSuccess "0"
     * with the same "no image" error and stops.
     */
    private void handleCameraResult(Uri dataUri){
        JSONObject result = new JSONObject();
        if(dataUri==null){
            result.put("isSuccess","0");
            result.put("error","未获取到图片");
            MADPLogger.d("WXCameraModule::handleResult::dataUri is null");
            WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
            return;
        }
        // getBitmapFromUri returns null on any failure instead of throwing.
        Bitmap bitmap=getBitmapFromUri(((Activity) mWXSDKInstance.getContext()), dataUri);

        ContentResolver resolver=mWXSDKInstance.getContext().getContentResolver();
        // The DATA column supplies a file path for the EXIF read. imagePath stays null when the
        // cursor has no row.
        Cursor cursor = resolver.query(dataUri, null, null, null,null);
        String imagePath = null;
        // moveToFirst is false for an empty result, so an empty cursor leaves imagePath null.
        if (cursor != null && cursor.moveToFirst()){
             imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }
        // Rotation follows the EXIF orientation of that path. A result of 0 means no rotated copy
        // is made; without a path there is none to read.
        int bitmapDegree=imagePath == null ? 0 : getBitmapDegree(imagePath);
        // A non-zero angle replaces bitmap with a rotated copy, and rotateBitmapByDegree recycles
        // the original. Example: a 4000x3000 photo with EXIF 90 becomes 3000x4000.
        if(bitmapDegree!=0){
            bitmap=rotateBitmapByDegree(bitmap,bitmapDegree);
        }
        if(bitmap==null){
            result.put("isSuccess","0");
            result.put("error","未获取到图片");
            MADPLogger.d("WXCameraModule::handleResult::getBitmapFromUri return bitmap is null");
            WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
            return;
        }
        // zoomToSize recycles bitmap and returns a new, smaller bitmap, or null.
        Bitmap scaledBitmap=zoomToSize(bitmap);
        if(scaledBitmap==null){
            result.put("isSuccess","0");
            result.put("error","未获取到图片");
            MADPLogger.d("WXCameraModule::handleResult::compressImage return bitmap is null");
            WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
            return;
        }
        // The name is the local time to the second, 14 digits, so two captures within the same
        // second get the same file name.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Downloads in public external storage is created when missing; the mkdirs result is not
        // checked, but a failed write is caught by saveBitmap below.
        String albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        File file=new File(albumPath);
        if(!file.exists()){
            file.mkdirs();
        }
        // The image is written to this path, which is reported to JS alongside the Base64 data.
        String imgPath=albumPath+ File.separator+timeStamp+".jpg";
        String imgBase64=bitmapToBase64(scaledBitmap);
        // Short-circuit order: Base64 encoding runs first, and when it fails, no file is written
        // at all. Success requires both the encoding and the file write.
        if(TextUtils.isEmpty(imgBase64) || !FileUtils.saveBitmap(scaledBitmap, imgPath, 100)){
            result.put("isSuccess","0");
            result.put("error","未获取到图片");
            MADPLogger.d("WXCameraModule::handleResult::bitmap convert to base64[bitmapToBase64] result is null or the image file was not written");
            WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
            return;
        }
        // The same three keys as the crop result, with imgPath pointing to the Downloads copy.
        result.put("imgBase64",imgBase64);
        result.put("isSuccess","1");
        result.put("imgPath",imgPath);
        MADPLogger.d("WXCameraModule::handleResult::record result imgBase64:"+imgBase64);
        MADPLogger.d("WXCameraModule::handleResult::record result isSuccess:1");
        MADPLogger.d("WXCameraModule::handleResult::record result imgPath:"+imgPath);
        WexCallbackUtils.invokeStringCallback(result.toJSONString(),mCallback);
    }

    /**
     * Clearing mCallback means any result arriving after the activity is gone finds a null
     * callback instead of reaching a stale JS context.
     */
    @Override
    public void onActivityDestroy() {
        if(mCallback!=null){
            mCallback =null;
        }
        super.onActivityDestroy();
    }

    /**
     * 压缩图片
     * @param bitmap bitmap
     */
    private Bitmap compressImage(Bitmap bitmap) {
        // Lowers JPEG quality in steps until the encoded size is at most 400 KB, then decodes
        // those bytes into a new bitmap and recycles the input. The 400 KB bound holds for this
        // intermediate JPEG only; later re-encoding at quality 100 in bitmapToBase64 can produce
        // more bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The size is compared in whole kilobytes by integer division, so up to 410,623 bytes
        // (400*1024 + 1023) passes. options starts at 100, so the first loop pass repeats quality
        // 100 before trying 90, 80 and so on. Example: a 600 KB image at 100 is retried at 100,
        // then 90, stopping at the first quality whose output is small enough.
        while (baos.toByteArray().length / 1024 > 400) {    //循环判断如果压缩后图片是否大于400kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap is decoded from the JPEG bytes, so it keeps the input's dimensions
        // but carries the JPEG's compression loss.
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
        // A freshly decoded bitmap is never the same object as the input, so the input is recycled
        // here and the caller must not use it afterwards.
        boolean flag=bitmap != newBitmap;
        if(flag){
            bitmap.recycle();
            MADPLogger.d("WXCameraModule:compressImage:recycle");
        }

        return newBitmap;
    }

    /**
     * 压缩图片
     * @param bitmap bitmap
     */
    private Bitmap zoomToSize(Bitmap bitmap) {
        // Shrinks a bitmap in three steps: pick a JPEG quality (100, or 80 when quality 100 gives
        // more than 400 KB), decode with a sample size so the long side is roughly within 480
        // (landscape) or 800 (portrait), then pass the result to compressImage. Recycles the input
        // and returns compressImage's result.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

        // Only one fallback quality is tried here; the loop in compressImage handles any further
        // size reduction.
        if( (baos.toByteArray().length / 1024)>400) {
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);//这里按80的质量压缩，把压缩后的数据存放到baos中

        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;                        //只读边,不读内容
        // With inJustDecodeBounds true, decodeStream returns null and only fills opt.outWidth and
        // opt.outHeight. The bitmap assigned here is discarded and replaced below.
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, opt);

        float hh = 800f;     //默认值
        float ww = 480f;     //默认值
        int be = 1;
        // The sample factor is the whole-number ratio of the long side to its limit. Example:
        // 4000x3000 is landscape, 4000/480 = 8.33, so be = 8 and the result is 500x375. A square
        // image matches neither test and keeps be = 1.
        if (opt.outWidth > opt.outHeight && opt.outWidth > ww) {
            be = (int) (opt.outWidth / ww);
        } else if (opt.outWidth < opt.outHeight && opt.outHeight > hh) {
            be = (int) (opt.outHeight / hh);
        }
        // A ratio between the limit and twice the limit gives be = 1; this guard only keeps be
        // from ever dropping below 1.
        if (be <= 0) be = 1;
        // The decoder uses a power-of-two sample size, rounding down. Example: 3000x4000 portrait
        // gives be = 5, decoded as 4, so the result is 750x1000.
        opt.inSampleSize = be;

        // A second stream is needed because the bounds decode already consumed the first one.
        ByteArrayInputStream isBm2 = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The byte array for isBm2 was copied out by toByteArray, so closing the output stream
        // here does not affect the decode below.
        closeStream(baos);
        opt.inJustDecodeBounds = false;

        newBitmap = BitmapFactory.decodeStream(isBm2, null, opt);

        // newBitmap comes from a fresh decode, so it differs from the input, and the input is
        // recycled.
        boolean flag=bitmap != newBitmap;
        if(flag){
            bitmap.recycle();
            MADPLogger.d("WXCameraModule:zoomToSize:recycle");
        }

        return compressImage(newBitmap);
    }

    /**
     * bitmap转Base64
     * @param bitmap bitmap
     */
    private String bitmapToBase64(Bitmap bitmap) {
        // Encodes a bitmap as quality-100 JPEG, then as Base64 without line breaks. Returns null
        // for a null bitmap or when encoding throws, and callers treat null as failure.
        String result = null;
        if(bitmap==null){
            return null;
        }
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // close has no effect on a ByteArrayOutputStream, so toByteArray still returns the
            // written bytes afterwards.
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            // NO_WRAP yields one line of 4 characters per 3 bytes, rounded up. Example: 30,000
            // JPEG bytes become 40,000 characters.
            result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            MADPLogger.d("WXCameraModule::bitmapToBase64::异常:" + e.toString());
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                MADPLogger.d("WXCameraModule::bitmapToBase64::关闭IO流异常:" + e.toString());
            }
        }
        return result;
    }

    /**
     * Reads the full-size bitmap behind a content Uri. Any exception, such as an unreadable or
     * empty row, is logged and turns into a null return.
     */
    private Bitmap getBitmapFromUri(Activity context,Uri dataUri){
        Bitmap result=null;
        try{
            result=MediaStore.Images.Media.getBitmap(context.getContentResolver(),dataUri);
        }catch (Exception e){
            MADPLogger.d("WXCameraModule::getBitmapFromUri::关闭IO流异常:" + e.toString());
        }

        return result;
    }
    /**
     * Closes a stream, skipping null and logging an IOException rather than passing it on.
     */
    private void closeStream(OutputStream stream){
        try{
            if (stream != null) {
                stream.close();
            }

        }catch (IOException e){
            MADPLogger.d("WXCameraModule::getBitmapFromUri::关闭IO流异常:" + e.toString());
        }
    }

    /**
     * Maps the EXIF orientation tag of the file at path to a clockwise angle. Only the three pure
     * rotations give 90, 180 or 270; a missing tag, normal orientation, or any mirrored
     * orientation gives 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // A file that cannot be read for EXIF also yields 0, so the image is left unrotated.
            e.printStackTrace();
        }
        MADPLogger.d("WXCameraModule::getBitmapDegree:图片旋转角度:" + degree);
        return degree;
    }


    /*
     * 旋转图片
     * @param bm
     * @param degree
     * @return Bitmap
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // Returns a copy of bm turned by degree around its origin, with filtering on. If the copy
        // fails for lack of memory, bm itself is returned unchanged. Whenever a distinct bitmap is
        // returned, bm is recycled, so the caller must drop its reference to bm.
        Bitmap returnBm = null;

        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        // Positive angles turn clockwise on screen, and createBitmap sizes the result to the
        // rotated bounds, so 90 or 270 swaps width and height.
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // Falls back to the original when createBitmap threw.
        if (returnBm == null) {
            returnBm = bm;
        }
        // createBitmap can return the source itself, for example for a 0-degree matrix, and the
        // check keeps that returned bitmap from being recycled.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    /**
     * 裁剪指定图片的指定宽、高和方向。
     * @param uri 图片所在路径
     * @param outputX 输出图片宽
     * @param outputY 输出图片高
     * @param aspectX 宽比例
     * @param aspectY 高比例
     */
    public static Intent crop(Activity activity, Uri uri, int outputX, int outputY, int
            aspectX, int aspectY) {
        // 调用系统的裁剪命令
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Builds an intent for the system crop action on the given image Uri. Side effect: sets
        // the static cropPictureTempUri, which the later crop result depends on, so the returned
        // intent must be the one that gets started.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //判断手机类型，为华为时单独处理
        if (aspectX != 0 && aspectY != 0 && aspectX == aspectY) {
            // The manufacturer name is compared exactly and case-sensitively; on a match, a square
            // ratio is sent as 9998 to 9999 instead.
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                aspectX = 9998;
                aspectY = 9999;
            }
        }
        //指定输出图片宽高
        if (outputX != 0 && outputY != 0) {
            // Output size is sent only when both values are non-zero; handleResult passes 200 by
            // 200.
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        //按比例来裁切
        if (aspectX != 0 || aspectY != 0) {
            // A ratio is sent when either value is non-zero, so one zero value still sends the
            // pair.
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // From Android 7 (API 24, N), the crop activity gets read access to the source Uri through
        // this flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A new file name based on epoch milliseconds, inside the directory FileUtils returns,
        // becomes the crop output location.
        cropPictureTempUri =
                Uri.parse(new StringBuffer().append("file:///").append(FileUtils.getPictureDirPath(activity)).append(File.separator).append(System.currentTimeMillis()).append(".jpg").toString());
        intent.putExtra("output", cropPictureTempUri); // 输出图片的保存路径
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);  //取消人脸识别
        // With return-data false, the crop activity does not put the image into the result intent,
        // so the result is read back from cropPictureTempUri through dealCrop.
        intent.putExtra("return-data", false);  //判断是否有数据返回
        return intent;
    }

    /**
     * Decodes the crop output file at cropPictureTempUri. Returns null when the file cannot be
     * opened, or when its bytes are not a decodable image. Callers must make sure
     * cropPictureTempUri is set first, as the REQUEST_CODE_CROP branch does.
     */
    public static Bitmap dealCrop(Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(cropPictureTempUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
