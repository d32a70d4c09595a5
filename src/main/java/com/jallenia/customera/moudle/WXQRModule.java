/*
 * Exposes barcode and QR features to Weex JavaScript: a camera scan, and generation of CODE128 bar
 * codes or QR codes that come back as Base64 text plus a saved image path. Every JS method first
 * checks runtime permissions; if any is missing it shows a non-cancelable explanation dialog, then
 * runs an AndPermission request whose listener does the work, sends an empty reply, or opens a
 * settings dialog. Generation methods answer their own callback parameter directly. Scanning
 * instead hands control to ScanQrActivity and answers later from onActivityResult through the
 * shared mCallback field, which each JS method overwrites on entry.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.ml.scan.HmsScan;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.ScanQrActivity;
import com.jallenia.customera.utils.FileUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.QrUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

public class WXQRModule extends WXModule {

    /**
     * Log tag used by every MADPLogger.d call in this class.
     */
    private static final String TAG = "WXQRModule";
    /**
     * Request code passed to startActivityForResult when ScanQrActivity is launched.
     * onActivityResult compares against it to pick the branch that parses the scan result, so both
     * launch sites and that check must use the same value.
     */
    private static final int REQUEST_CODE = 10030;
    /**
     * Last callback handed in by any JS method. It is replaced on every call and read only in
     * onActivityResult, so if two JS calls overlap, a scan result goes to whichever callback was
     * stored last.
     */
    private JSCallback mCallback;
    /**
     * Cache directory name for QR images. createQRCode and createQRCodeWithSize pass it both to
     * FileUtils.clearCacheFile and to QrUtils.getImageFilePath, so the directory that is cleared
     * and the one the new file goes into carry the same name.
     */
    private final String tempQRDir = "tempQR";
    /**
     * Cache directory name for bar code images. createBarCodeWithSize clears it before writing,
     * while createBarCode only asks QrUtils.getImageFilePath for a path inside it and never clears
     * it.
     */
    private final String tempBarDir = "tempBarQR";

    /**
     * Starts a camera scan for JS. With camera and storage already granted it launches
     * ScanQrActivity at once; otherwise the explanation dialog and the permission request come
     * first. On success the callback is not answered here: the scan result arrives in
     * onActivityResult, which replies through mCallback. Denial answers with an empty reply from
     * onFailed.
     */
    @JSMethod
    public void scanQRcode(JSCallback callback) {
        // Stored before anything else so that onActivityResult, which runs only after the scanner
        // closes, can reach this call's callback.
        mCallback = callback;
        // The Weex instance context must be an Activity. The cast runs up front, so a non-Activity
        // context throws ClassCastException before any dialog appears. The same Activity is
        // captured by the listener below, both for launching the scanner and for the settings
        // dialog.
        Activity activity = (Activity) mWXSDKInstance.getContext();

        // Both permissions are flattened into one list. If either one is ungranted the whole
        // dialog-and-request path runs; only when both are held does the else branch start the
        // scanner directly.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(),
                PermissionUtils.flattenToList(Permission.CAMERA, Permission.STORAGE))) {
            // Cancelable is off, so back presses and outside taps do not dismiss it, and the
            // positive button is the only way forward. The message lists just the permissions
            // still ungranted, computed when the dialog is built.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(
                            PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), Permission.CAMERA, Permission.STORAGE)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        // Logged inside the positive-button handler, so the request below starts
                        // only after the user acknowledges the explanation.
                        MADPLogger.d(TAG, "开始申请权限");
                        // Request code 10021 is given to AndPermission only. This class never
                        // compares it, because the outcome comes back through the listener, not
                        // through onActivityResult.
                        AndPermission.with(mWXSDKInstance.getContext()).requestCode(10021)
                                .permission(Permission.CAMERA, Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        // Runs after the grant. The scanner is launched from the
                                        // captured Activity with REQUEST_CODE, so its result
                                        // reaches onActivityResult, and that method answers
                                        // mCallback.
                                        Intent intent = new Intent(activity, ScanQrActivity.class);
                                        activity.startActivityForResult(intent, REQUEST_CODE);
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // Separates permanent denial from ordinary denial. Both
                                        // end in the same empty reply; the permanent case also
                                        // shows a dialog that can open system settings.
                                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                                            // Request code 20005 is the value onActivityResult
                                            // tests for when the user returns from the settings
                                            // screen. The negative button only logs, through
                                            // onPermissionCancelled.
                                            AndPermission.defaultSettingDialog(activity, 20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消", WXQRModule::onPermissionCancelled)
                                                    .setPositiveButton("确定")
                                                    .show();

                                            // The empty reply goes out right after show(), without
                                            // waiting for the user's choice in the settings
                                            // dialog.
                                            WexCallbackUtils.invokeEmptyCallback(callback);
                                        } else {
                                            // A plain denial, where the system can still ask
                                            // again, gets the same empty reply and no dialog.
                                            WexCallbackUtils.invokeEmptyCallback(callback);
                                        }

                                    }
                                })
                                // 用户选择禁止后会走这个回调
                                .rationale((requestCode, rationale) -> {
                                    // Built on the rationale object that was passed in, so the
                                    // dialog's buttons resume or cancel this same pending request
                                    // instead of starting a new one.
                                    AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                            .setNegativeButton("取消", (configDialog, which1) -> rationale.cancel())
                                            .show();
                                    // JS is answered after the user's choice: the scan, or the
                                    // empty reply of onFailed.
                                }).start();

                    }).show();
        } else {
            // Fast path when both permissions are already held. No dialog appears, the scanner
            // starts immediately, and the answer again comes from onActivityResult.
            Intent intent = new Intent(activity, ScanQrActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Generates a CODE128 bar code for content at a fixed 600 by 240 and answers callback with a
     * map holding base64 and path. Without storage permission it goes through the explanation
     * dialog and the request first, and generation then runs in onSucceed. Each failed step
     * answers with the empty reply instead: empty content, a null bitmap, empty Base64 or an empty
     * file path. The already-granted branch repeats the same steps in the same order.
     */
    @JSMethod
    public void createBarCode(String content, JSCallback callback) {
        // Content is logged before any check, so empty or null content still shows up here.
        MADPLogger.d(TAG, "create bar code:参数不能为空 content ====== " + content);
        // Overwrites the shared field, although this method replies only through the callback
        // parameter. A later onActivityResult, for example its 20005 branch, would then answer
        // this callback.
        mCallback = callback;
        // Only storage is checked here; camera permission plays no part in generation.
        if (!AndPermission.hasPermission(
                mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            // Same non-cancelable explanation dialog as the scanner uses, listing storage only if
            // it is still ungranted.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(
                            PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(),
                                    Permission.STORAGE)))
                    .setPositiveButton(
                            "我知道了",
                            (dialog, which) -> {
                                MADPLogger.d(TAG, "开始申请权限");
                                // Request code 10022 is used by AndPermission alone; the listener,
                                // not onActivityResult, carries the result.
                                AndPermission.with(mWXSDKInstance.getContext())
                                        .requestCode(10022)
                                        .permission(Permission.STORAGE)
                                        .callback(
                                                new PermissionListener() {

                                                    @Override
                                                    public void onSucceed(
                                                            int requestCode,
                                                            @NonNull List<String> grantedPermissions) {
                                                        // Content is validated only after the grant, so an
                                                        // empty string still takes the user through the
                                                        // permission dialogs before the empty reply.
                                                        // TextUtils.isEmpty treats null and "" the same way.
                                                        if (TextUtils.isEmpty(content)) {
                                                            MADPLogger.d(TAG, "create bar code " + ": 二维码的参数信息异常");
                                                            WexCallbackUtils.invokeEmptyCallback(callback);
                                                        } else {
                                                            MADPLogger.d(TAG, "开始创建二维码");
                                                            // Fixed target of 600 wide by 240 high in the
                                                            // HmsScan CODE128 format. A caller who needs other
                                                            // dimensions uses createBarCodeWithSize.
                                                            Bitmap bitmap =
                                                                    QrUtils.createQrCodeInRange(
                                                                            content,
                                                                            HmsScan.CODE128_SCAN_TYPE,
                                                                            600,
                                                                            240);
                                                            // A null bitmap counts as a generation failure and
                                                            // ends in the empty reply; nothing is encoded or
                                                            // saved.
                                                            if (bitmap != null) {
                                                                // The Base64 text is made from the in-memory bitmap
                                                                // before any file is written, so an encoding failure
                                                                // leaves no file behind.
                                                                String base64String =
                                                                        QrUtils.encodeBitmapToBase64(
                                                                                bitmap);
                                                                // An empty encoding ends the call with the empty
                                                                // reply and skips both the path lookup and the save.
                                                                if (!TextUtils.isEmpty(
                                                                        base64String)) {
                                                                    // The path is taken from the bar code cache
                                                                    // directory. An empty result means there is no
                                                                    // usable location, and the call ends there.
                                                                    String imageFilePath =
                                                                            QrUtils
                                                                                    .getImageFilePath(
                                                                                            mWXSDKInstance
                                                                                                    .getContext(),
                                                                                            tempBarDir);
                                                                    // 将Bitmap保存到文件，可选择格式和质量
                                                                    if (TextUtils.isEmpty(
                                                                            imageFilePath)) {
                                                                        MADPLogger.d(
                                                                                TAG,
                                                                                "save qr bitmap file not find");
                                                                        WexCallbackUtils.invokeEmptyCallback(
                                                                                callback);
                                                                    } else {
                                                                        // Writes the bitmap at quality 95 to the computed
                                                                        // path. The reply that follows reports this same
                                                                        // path together with the Base64 of the same bitmap.
                                                                        FileUtils.saveBitmap(
                                                                                bitmap,
                                                                                imageFilePath,
                                                                                95);
                                                                        // The reply map carries exactly two keys, base64 and
                                                                        // path. Every failure instead sends the empty reply,
                                                                        // with neither key.
                                                                        HashMap<String, Object>
                                                                                hashMap =
                                                                                new HashMap<>();
                                                                        hashMap.put(
                                                                                "base64",
                                                                                base64String);
                                                                        hashMap.put(
                                                                                "path",
                                                                                imageFilePath);
                                                                        // Success reply. Each branch of this onSucceed calls
                                                                        // the callback exactly once.
                                                                        WexCallbackUtils
                                                                                .invokeCallback(
                                                                                        hashMap,
                                                                                        callback);
                                                                    }
                                                                } else {
                                                                    MADPLogger.d(
                                                                            TAG,
                                                                            "bitmap to base 64 string error");
                                                                    WexCallbackUtils
                                                                            .invokeEmptyCallback(
                                                                                    callback);
                                                                }
                                                            } else {
                                                                MADPLogger.d(
                                                                        TAG,
                                                                        "create bitmap error");
                                                                WexCallbackUtils.invokeEmptyCallback(
                                                                        callback);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(
                                                            int requestCode,
                                                            @NonNull List<String> deniedPermissions) {
                                                        // Permanent denial shows the settings dialog and
                                                        // still replies empty at once; a plain denial
                                                        // replies empty without any dialog.
                                                        if (AndPermission
                                                                .hasAlwaysDeniedPermission(
                                                                        mWXSDKInstance.getContext(),
                                                                        deniedPermissions)) {
                                                            // The context is cast to Activity only here, so a
                                                            // non-Activity context fails only on the
                                                            // permanent-denial path.
                                                            AndPermission.defaultSettingDialog(
                                                                            (Activity)
                                                                                    mWXSDKInstance
                                                                                            .getContext(),
                                                                            20005)
                                                                    .setTitle("权限申请失败")
                                                                    .setMessage(
                                                                            PermissionUtils
                                                                                    .getDeniedPermissionMessage(
                                                                                            deniedPermissions))
                                                                    .setNegativeButton(
                                                                            "取消",
                                                                            WXQRModule
                                                                                    ::onPermissionCancelled)
                                                                    .setPositiveButton("确定")
                                                                    .show();

                                                            // Sent before the user acts on the settings dialog.
                                                            // Coming back from settings later reaches the 20005
                                                            // branch of onActivityResult, which answers
                                                            // mCallback.
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        } else {
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        }
                                                    }
                                                })
                                        .rationale(
                                                (requestCode, rationale) -> {
                                                    // The dialog's own buttons resume or cancel the
                                                    // request, and onSucceed or onFailed answers JS.
                                                    AndPermission.rationaleDialog(
                                                                    mWXSDKInstance.getContext(),
                                                                    rationale)
                                                            .show();
                                                })
                                        .start();
                            })
                    .show();
        } else {
            // Already-granted path. It runs the same steps as onSucceed above: validate, create,
            // encode, locate, save and reply. A change to one copy must be mirrored in the other.
            MADPLogger.d(TAG, "已有权限");
            // Same empty-content guard as in onSucceed, checked here without showing any dialog.
            if (TextUtils.isEmpty(content)) {
                MADPLogger.d(TAG, "create bar code " + ": 二维码的参数信息异常");
                WexCallbackUtils.invokeEmptyCallback(callback);
            } else {
                MADPLogger.d(TAG, "开始创建二维码");
                // Same fixed 600 by 240 CODE128 size as the path that is granted later.
                Bitmap bitmap =
                        QrUtils.createQrCodeInRange(content, HmsScan.CODE128_SCAN_TYPE, 600, 240);
                if (bitmap != null) {
                    String base64String = QrUtils.encodeBitmapToBase64(bitmap);
                    if (!TextUtils.isEmpty(base64String)) {
                        // Unlike createBarCodeWithSize, no clearCacheFile runs before this lookup,
                        // so this method never empties the bar code directory.
                        String imageFilePath =
                                QrUtils.getImageFilePath(mWXSDKInstance.getContext(), tempBarDir);
                        // 将Bitmap保存到文件，可选择格式和质量
                        if (TextUtils.isEmpty(imageFilePath)) {
                            MADPLogger.d(TAG, "save qr bitmap file not find");
                            WexCallbackUtils.invokeEmptyCallback(callback);
                        } else {
                            // Saved at quality 95 only once the path is non-empty. The reply map
                            // then pairs this path with the Base64 text.
                            FileUtils.saveBitmap(bitmap, imageFilePath, 95);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("base64", base64String);
                            hashMap.put("path", imageFilePath);
                            WexCallbackUtils.invokeCallback(hashMap, callback);
                        }
                    } else {
                        MADPLogger.d(TAG, "bitmap to base 64 string error");
                        WexCallbackUtils.invokeEmptyCallback(callback);
                    }
                } else {
                    MADPLogger.d(TAG, "create bitmap error");
                    WexCallbackUtils.invokeEmptyCallback(callback);
                }
            }
        }
    }

    /**
     * Bar code generation with a width and height chosen by the caller. It follows createBarCode's
     * permission flow, then rejects empty content or any dimension that is not positive with the
     * empty reply, clears the bar code cache directory, and creates the CODE128 bitmap at the
     * given size. For example, width 300 and height 0 fail the check and nothing is created; width
     * 300 and height 120 go on to the Base64 and saved-file reply.
     */
    @JSMethod
    public void createBarCodeWithSize(String content, int width, int height, JSCallback callback) {
        // Replaces the shared callback; the replies below still go through the parameter.
        mCallback = callback;
        // Logs all three arguments before validation, so rejected sizes still appear in the log.
        MADPLogger.d(
                TAG,
                "create bar code width size :参数不能为空 content ====== "
                        + content
                        + "\nwidth "
                        + width
                        + "\nheight "
                        + height
                        + "\n");
        // Storage alone gates this method, as in createBarCode.
        if (!AndPermission.hasPermission(
                mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(
                            PermissionUtils.describePermissions(
                                    PermissionUtils.getUngrantedPermissions(
                                            mWXSDKInstance.getContext(),
                                            Permission.STORAGE)))
                    .setPositiveButton(
                            "我知道了",
                            (dialog, which) -> {
                                MADPLogger.d(TAG, "开始申请权限");
                                // Request code 10024 is used only by AndPermission; the listener
                                // carries the outcome.
                                AndPermission.with(mWXSDKInstance.getContext())
                                        .requestCode(10024)
                                        .permission(Permission.STORAGE)
                                        .callback(
                                                new PermissionListener() {

                                                    @Override
                                                    public void onSucceed(
                                                            int requestCode,
                                                            @NonNull List<String> grantedPermissions) {
                                                        // Validation happens after the grant. Width and
                                                        // height must both be at least 1, so width 0 or a
                                                        // negative height triggers the empty reply, while 1
                                                        // by 1 goes on to creation.
                                                        if (TextUtils.isEmpty(content)
                                                                || width <= 0
                                                                || height <= 0) {
                                                            MADPLogger.d(
                                                                    TAG,
                                                                    "create bar code width size "
                                                                            + ": 二维码的参数信息异常");
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        } else {
                                                            // 删除上一次的缓存文件
                                                            FileUtils.clearCacheFile(
                                                                    mWXSDKInstance.getContext(),
                                                                    tempBarDir);
                                                            MADPLogger.d(TAG, "开始创建二维码");
                                                            // The previous cache file was removed just above. If
                                                            // this creation fails, the earlier image is already
                                                            // gone and the caller gets only the empty reply.
                                                            Bitmap bitmap =
                                                                    QrUtils.createQrCodeInRange(
                                                                            content,
                                                                            HmsScan.CODE128_SCAN_TYPE,
                                                                            width,
                                                                            height);
                                                            // A null bitmap ends in the empty reply, with no
                                                            // encoding and no file written.
                                                            if (bitmap != null) {
                                                                String base64String =
                                                                        QrUtils.encodeBitmapToBase64(
                                                                                bitmap);
                                                                if (!TextUtils.isEmpty(
                                                                        base64String)) {
                                                                    // The path is requested inside the directory that
                                                                    // was just cleared.
                                                                    String imageFilePath =
                                                                            QrUtils
                                                                                    .getImageFilePath(
                                                                                            mWXSDKInstance
                                                                                                    .getContext(),
                                                                                            tempBarDir);
                                                                    // 将Bitmap保存到文件，可选择格式和质量
                                                                    if (TextUtils.isEmpty(
                                                                            imageFilePath)) {
                                                                        MADPLogger.d(
                                                                                TAG,
                                                                                "save qr bitmap file not find");
                                                                        WexCallbackUtils.invokeEmptyCallback(
                                                                                callback);
                                                                    } else {
                                                                        // Quality 95 is passed to the save, the same value
                                                                        // every generator in this class uses.
                                                                        FileUtils.saveBitmap(
                                                                                bitmap,
                                                                                imageFilePath,
                                                                                95);
                                                                        HashMap<String, Object>
                                                                                hashMap =
                                                                                new HashMap<>();
                                                                        hashMap.put(
                                                                                "base64",
                                                                                base64String);
                                                                        hashMap.put(
                                                                                "path",
                                                                                imageFilePath);
                                                                        // Success reply with the base64 and path keys; the
                                                                        // failure branches around it send the empty reply
                                                                        // instead.
                                                                        WexCallbackUtils
                                                                                .invokeCallback(
                                                                                        hashMap,
                                                                                        callback);
                                                                    }
                                                                } else {
                                                                    MADPLogger.d(
                                                                            TAG,
                                                                            "bitmap to base 64 string error");
                                                                    WexCallbackUtils
                                                                            .invokeEmptyCallback(
                                                                                    callback);
                                                                }
                                                            } else {
                                                                MADPLogger.d(
                                                                        TAG,
                                                                        "create bitmap error");
                                                                WexCallbackUtils.invokeEmptyCallback(
                                                                        callback);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(
                                                            int requestCode,
                                                            @NonNull List<String> deniedPermissions) {
                                                        // Same split between permanent and plain denial as
                                                        // in the other methods; both branches reply empty.
                                                        if (AndPermission
                                                                .hasAlwaysDeniedPermission(
                                                                        mWXSDKInstance.getContext(),
                                                                        deniedPermissions)) {
                                                            // Settings dialog opened with 20005, the code
                                                            // onActivityResult handles on return.
                                                            AndPermission.defaultSettingDialog(
                                                                            (Activity)
                                                                                    mWXSDKInstance
                                                                                            .getContext(),
                                                                            20005)
                                                                    .setTitle("权限申请失败")
                                                                    .setMessage(
                                                                            PermissionUtils
                                                                                    .getDeniedPermissionMessage(
                                                                                            deniedPermissions))
                                                                    .setNegativeButton(
                                                                            "取消",
                                                                            WXQRModule
                                                                                    ::onPermissionCancelled)
                                                                    .setPositiveButton("确定")
                                                                    .show();
                                                            // Replied at once, before the user chooses anything
                                                            // in the settings dialog.
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        } else {
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        }
                                                    }
                                                })
                                        .rationale(
                                                (requestCode, rationale) -> {
                                                    // Unlike scanQRcode, no extra negative button is
                                                    // set, so the dialog shows only what rationaleDialog
                                                    // builds from the rationale.
                                                    AndPermission.rationaleDialog(
                                                                    mWXSDKInstance.getContext(),
                                                                    rationale)
                                                            .show();
                                                })
                                        .start();
                            })
                    .show();
        } else {
            // Granted path that duplicates onSucceed: same validation, cache clear, creation at
            // width by height, encoding, save and reply.
            MADPLogger.d(TAG, "已有权限");
            // Example: content "ABC" with width 600 and height 240 passes. Content "" with any
            // size, or width -1, fails at once and no file is touched.
            if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
                MADPLogger.d(TAG, "create bar code width size " + ": 二维码的参数信息异常");
                WexCallbackUtils.invokeEmptyCallback(callback);
            } else {
                // 删除上一次的缓存文件
                FileUtils.clearCacheFile(mWXSDKInstance.getContext(), tempBarDir);
                // The cache directory was cleared just before this log line, ahead of creation.
                MADPLogger.d(TAG, "开始创建二维码");
                // Caller dimensions are passed straight through; the 600 by 240 of createBarCode
                // is not used here.
                Bitmap bitmap =
                        QrUtils.createQrCodeInRange(
                                content, HmsScan.CODE128_SCAN_TYPE, width, height);
                if (bitmap != null) {
                    String base64String = QrUtils.encodeBitmapToBase64(bitmap);
                    if (!TextUtils.isEmpty(base64String)) {
                        // Path inside the bar code directory that was cleared above.
                        String imageFilePath =
                                QrUtils.getImageFilePath(mWXSDKInstance.getContext(), tempBarDir);
                        // 将Bitmap保存到文件，可选择格式和质量
                        if (TextUtils.isEmpty(imageFilePath)) {
                            MADPLogger.d(TAG, "save qr bitmap file not find");
                            WexCallbackUtils.invokeEmptyCallback(callback);
                        } else {
                            // Written at quality 95 before the reply, so the reported path already
                            // holds the image when JS receives it.
                            FileUtils.saveBitmap(bitmap, imageFilePath, 95);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("base64", base64String);
                            hashMap.put("path", imageFilePath);
                            WexCallbackUtils.invokeCallback(hashMap, callback);
                        }
                    } else {
                        MADPLogger.d(TAG, "bitmap to base 64 string error");
                        WexCallbackUtils.invokeEmptyCallback(callback);
                    }
                } else {
                    MADPLogger.d(TAG, "create bitmap error");
                    WexCallbackUtils.invokeEmptyCallback(callback);
                }
            }
        }
    }

    /**
     * Generates a QR code at a fixed size of 200 for content. It answers callback with the base64
     * and path map, or with the empty reply on empty content or any failed step. The gate checks
     * camera and storage together. When both are held it clears the QR cache directory and builds
     * the code at once; otherwise it runs the dialog and request flow first and does the same work
     * in onSucceed.
     */
    @JSMethod
    public void createQRCode(String content, JSCallback callback) {
        MADPLogger.d(TAG, "create qr code  :参数不能为空 content ====== " + content + "\n");
        // The shared field is replaced, but the replies here go through the parameter.
        mCallback = callback;
        // If either camera or storage is ungranted, the dialog path runs.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(),
                PermissionUtils.flattenToList(Permission.CAMERA, Permission.STORAGE))) {
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(
                            PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), Permission.CAMERA, Permission.STORAGE)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG, "开始申请权限");
                        // Request code 10023, used only by AndPermission.
                        AndPermission.with(mWXSDKInstance.getContext()).requestCode(10023)
                                .permission(Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        // Empty-content guard after the grant, as in the bar code
                                        // methods.
                                        if (TextUtils.isEmpty(content)) {
                                            MADPLogger.d(TAG, " create qr code " + ":二维码的参数信息异常");
                                            WexCallbackUtils.invokeEmptyCallback(callback);
                                        } else {
                                            // The QR cache directory is cleared before the bitmap
                                            // exists, so any earlier QR image is removed even if
                                            // this creation fails.
                                            FileUtils.clearCacheFile(mWXSDKInstance.getContext(), tempQRDir);
                                            MADPLogger.d(TAG, "开始创建二维码");
                                            // Fixed size 200; createQRCodeWithSize takes a size
                                            // chosen by the caller instead.
                                            Bitmap bitmap = QrUtils.createQrCode(content, 200);
                                            if (bitmap != null) {
                                                // Encoded from the bitmap in memory before any path
                                                // is looked up.
                                                String base64String = QrUtils.encodeBitmapToBase64(bitmap);
                                                if (!TextUtils.isEmpty(base64String)) {
                                                    // Path inside the QR directory that was cleared
                                                    // above.
                                                    String imageFilePath = QrUtils.getImageFilePath(
                                                            mWXSDKInstance.getContext(), tempQRDir);
                                                    // 将Bitmap保存到文件，可选择格式和质量
                                                    if (TextUtils.isEmpty(imageFilePath)) {
                                                        MADPLogger.d(TAG, "save qr bitmap file not find");
                                                        WexCallbackUtils.invokeEmptyCallback(callback);
                                                    } else {
                                                        // Saved at quality 95, and only when the path is
                                                        // non-empty.
                                                        FileUtils.saveBitmap(bitmap, imageFilePath, 95);
                                                        HashMap<String, Object> hashMap = new HashMap<>();
                                                        hashMap.put("base64", base64String);
                                                        hashMap.put("path", imageFilePath);
                                                        // Success reply pairing the Base64 text with the
                                                        // saved path.
                                                        WexCallbackUtils.invokeCallback(hashMap, callback);
                                                    }
                                                } else {
                                                    MADPLogger.d(TAG, "bitmap to base 64 string error");
                                                    WexCallbackUtils.invokeEmptyCallback(callback);
                                                }

                                            } else {
                                                MADPLogger.d(TAG, "create bitmap error");
                                                WexCallbackUtils.invokeEmptyCallback(callback);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // Permanent denial adds the settings dialog; both branches
                                        // reply empty at once.
                                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                                            // The Activity cast happens only on this branch.
                                            AndPermission.defaultSettingDialog((Activity) mWXSDKInstance.getContext(),
                                                            20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消", WXQRModule::onPermissionCancelled)
                                                    .setPositiveButton("确定")
                                                    .show();
                                            // Sent right after show(), without waiting for the
                                            // dialog.
                                            WexCallbackUtils.invokeEmptyCallback(callback);
                                        } else {
                                            WexCallbackUtils.invokeEmptyCallback(callback);
                                        }

                                    }
                                })
                                // 用户选择禁止后会走这个回调
                                .rationale((requestCode, rationale) -> {
                                    // JS is answered after the user chooses, by onSucceed or
                                    // onFailed.
                                    AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).show();
                                }).start();

                    }).show();
        } else {
            // Granted path that runs the same steps as onSucceed.
            MADPLogger.d(TAG, "已有权限");
            if (TextUtils.isEmpty(content)) {
                MADPLogger.d(TAG, " create qr code :" + "二维码的参数信息异常");
                WexCallbackUtils.invokeEmptyCallback(callback);
            } else {
                // Cleared only after content passes the empty check, so an empty call leaves the
                // cache untouched.
                FileUtils.clearCacheFile(mWXSDKInstance.getContext(), tempQRDir);
                MADPLogger.d(TAG, "开始创建二维码");
                // Same fixed size 200 as the path that is granted later.
                Bitmap bitmap = QrUtils.createQrCode(content, 200);
                if (bitmap != null) {
                    String base64String = QrUtils.encodeBitmapToBase64(bitmap);
                    if (!TextUtils.isEmpty(base64String)) {
                        String imageFilePath = QrUtils.getImageFilePath(
                                mWXSDKInstance.getContext(), tempQRDir);
                        // 将Bitmap保存到文件，可选择格式和质量
                        if (TextUtils.isEmpty(imageFilePath)) {
                            MADPLogger.d(TAG, "save qr bitmap file not find");
                            WexCallbackUtils.invokeEmptyCallback(callback);
                        } else {
                            // Quality 95, the same as in onSucceed.
                            FileUtils.saveBitmap(bitmap, imageFilePath, 95);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("base64", base64String);
                            hashMap.put("path", imageFilePath);
                            // Reply with base64 and path; the other branches send the empty reply.
                            WexCallbackUtils.invokeCallback(hashMap, callback);
                        }
                    } else {
                        MADPLogger.d(TAG, "bitmap to base 64 string error");
                        WexCallbackUtils.invokeEmptyCallback(callback);
                    }

                } else {
                    MADPLogger.d(TAG, "create bitmap error");
                    WexCallbackUtils.invokeEmptyCallback(callback);
                }
            }
        }
    }

    /**
     * QR generation at a size chosen by the caller, gated on storage only. After the grant, or
     * directly when storage is already held, it rejects empty content or a size of 0 or less,
     * clears the QR cache directory, builds the code at that size, and replies with the base64 and
     * path map. For example, size 256 goes ahead, while size 0 gets the empty reply and the cache
     * is not cleared.
     */
    @JSMethod
    public void createQRCodeWithSize(String content, int size, JSCallback callback) {
        // Logs content and size before any check, so rejected calls still appear.
        MADPLogger.d(
                TAG,
                "create qr code width size   :参数不能为空 content ====== " + content + "\nsize " + size + "\n");
        // Replaces the shared callback; the replies below use the parameter.
        mCallback = callback;
        // Only storage is checked, unlike createQRCode, which checks camera as well.
        if (!AndPermission.hasPermission(
                mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(
                            PermissionUtils.describePermissions(
                                    PermissionUtils.getUngrantedPermissions(
                                            mWXSDKInstance.getContext(),
                                            Permission.STORAGE)))
                    .setPositiveButton(
                            "我知道了",
                            (dialog, which) -> {
                                MADPLogger.d(TAG, "开始申请权限");
                                // Request code 10025, used only by AndPermission.
                                AndPermission.with(mWXSDKInstance.getContext())
                                        .requestCode(10025)
                                        .permission(Permission.STORAGE)
                                        .callback(
                                                new PermissionListener() {
                                                    @Override
                                                    public void onSucceed(
                                                            int requestCode,
                                                            @NonNull List<String> grantedPermissions) {
                                                        // Size must be at least 1. With size -5, or with
                                                        // content null, the call ends here with the empty
                                                        // reply.
                                                        if (TextUtils.isEmpty(content) || size <= 0) {
                                                            MADPLogger.d(
                                                                    TAG,
                                                                    " create qr code width size "
                                                                            + ":二维码的参数信息异常");
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        } else {
                                                            // Runs only after validation has passed, so rejected
                                                            // calls keep the previous QR file.
                                                            FileUtils.clearCacheFile(
                                                                    mWXSDKInstance.getContext(),
                                                                    tempQRDir);
                                                            // Size is passed straight through; the fixed 200 of
                                                            // createQRCode is not used here.
                                                            Bitmap bitmap =
                                                                    QrUtils.createQrCode(
                                                                            content, size);
                                                            // A null bitmap ends in the empty reply after the
                                                            // cache has already been cleared.
                                                            if (bitmap != null) {
                                                                String base64String =
                                                                        QrUtils.encodeBitmapToBase64(
                                                                                bitmap);
                                                                if (!TextUtils.isEmpty(
                                                                        base64String)) {
                                                                    // Path inside the QR directory that was just
                                                                    // cleared.
                                                                    String imageFilePath =
                                                                            QrUtils
                                                                                    .getImageFilePath(
                                                                                            mWXSDKInstance
                                                                                                    .getContext(),
                                                                                            tempQRDir);
                                                                    // 将Bitmap保存到文件，可选择格式和质量
                                                                    if (TextUtils.isEmpty(
                                                                            imageFilePath)) {
                                                                        MADPLogger.d(
                                                                                TAG,
                                                                                "save qr bitmap file not find");
                                                                        WexCallbackUtils.invokeEmptyCallback(
                                                                                callback);
                                                                    } else {
                                                                        // Saved at quality 95 before the reply is built.
                                                                        FileUtils.saveBitmap(
                                                                                bitmap,
                                                                                imageFilePath,
                                                                                95);
                                                                        HashMap<String, Object>
                                                                                hashMap =
                                                                                new HashMap<>();
                                                                        hashMap.put(
                                                                                "base64",
                                                                                base64String);
                                                                        hashMap.put(
                                                                                "path",
                                                                                imageFilePath);
                                                                        // Success reply with base64 and path.
                                                                        WexCallbackUtils
                                                                                .invokeCallback(
                                                                                        hashMap,
                                                                                        callback);
                                                                    }
                                                                } else {
                                                                    MADPLogger.d(
                                                                            TAG,
                                                                            "bitmap to base 64 string error");
                                                                    WexCallbackUtils
                                                                            .invokeEmptyCallback(
                                                                                    callback);
                                                                }

                                                            } else {
                                                                MADPLogger.d(
                                                                        TAG,
                                                                        "create bitmap error");
                                                                WexCallbackUtils.invokeEmptyCallback(
                                                                        callback);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailed(
                                                            int requestCode,
                                                            @NonNull List<String> deniedPermissions) {
                                                        // Permanent denial shows the settings dialog; both
                                                        // branches reply empty at once.
                                                        if (AndPermission
                                                                .hasAlwaysDeniedPermission(
                                                                        mWXSDKInstance.getContext(),
                                                                        deniedPermissions)) {
                                                            // Opened with 20005, so the return from settings
                                                            // lands in onActivityResult's matching branch.
                                                            AndPermission.defaultSettingDialog(
                                                                            (Activity)
                                                                                    mWXSDKInstance
                                                                                            .getContext(),
                                                                            20005)
                                                                    .setTitle("权限申请失败")
                                                                    .setMessage(
                                                                            PermissionUtils
                                                                                    .getDeniedPermissionMessage(
                                                                                            deniedPermissions))
                                                                    .setNegativeButton(
                                                                            "取消",
                                                                            WXQRModule
                                                                                    ::onPermissionCancelled)
                                                                    .setPositiveButton("确定")
                                                                    .show();

                                                            // Replied before the user acts on the settings
                                                            // dialog.
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        } else {
                                                            WexCallbackUtils.invokeEmptyCallback(
                                                                    callback);
                                                        }
                                                    }
                                                })
                                        // 用户选择禁止后会走这个回调
                                        .rationale(
                                                (requestCode, rationale) -> {
                                                    // Only the dialog built from the rationale is shown,
                                                    // with no extra button.
                                                    AndPermission.rationaleDialog(
                                                                    mWXSDKInstance.getContext(),
                                                                    rationale)
                                                            .show();
                                                })
                                        .start();
                            })
                    .show();
        } else {
            // Already-granted path that mirrors onSucceed step for step.
            MADPLogger.d(TAG, "已有权限");
            // Same rule as in onSucceed: size 1 is the smallest value accepted.
            if (TextUtils.isEmpty(content) || size <= 0) {
                MADPLogger.d(TAG, " create qr code width size " + ":二维码的参数信息异常");
                WexCallbackUtils.invokeEmptyCallback(callback);
            } else {
                // Cleared after validation and before creation, matching the order in onSucceed.
                FileUtils.clearCacheFile(mWXSDKInstance.getContext(), tempQRDir);
                // Built at the size the caller gave.
                Bitmap bitmap = QrUtils.createQrCode(content, size);
                if (bitmap != null) {
                    String base64String = QrUtils.encodeBitmapToBase64(bitmap);
                    if (!TextUtils.isEmpty(base64String)) {
                        String imageFilePath =
                                QrUtils.getImageFilePath(mWXSDKInstance.getContext(), tempQRDir);
                        // 将Bitmap保存到文件，可选择格式和质量
                        if (TextUtils.isEmpty(imageFilePath)) {
                            MADPLogger.d(TAG, "save qr bitmap file not find");
                            WexCallbackUtils.invokeEmptyCallback(callback);
                        } else {
                            FileUtils.saveBitmap(bitmap, imageFilePath, 95);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("base64", base64String);
                            hashMap.put("path", imageFilePath);
                            WexCallbackUtils.invokeCallback(hashMap, callback);
                        }
                    } else {
                        MADPLogger.d(TAG, "bitmap to base 64 string error");
                        WexCallbackUtils.invokeEmptyCallback(callback);
                    }

                } else {
                    MADPLogger.d(TAG, "create bitmap error");
                    WexCallbackUtils.invokeEmptyCallback(callback);
                }
            }
        }
    }

    // false for a 20-digit code starting with 7, true for anything else
    public static boolean isHttpUrl(String urls) {
        // The regex is a literal, so trim() on it changes nothing. The anchors force a full match:
        // 7{1} matches one 7 and \d{19} matches exactly nineteen digits, twenty characters in all,
        // so "71234567890123456789" matches and "7123" does not.
        String regex = "^7{1}\\d{19}$".trim();
        // Compiled anew on every call; no Pattern is cached.
        Pattern pattern = Pattern.compile(regex);
        // The argument is trimmed first, so spaces around an otherwise matching code still match.
        // urls must not be null, because trim on null throws NullPointerException. The result is
        // the negated match: " 71234567890123456789 " gives false, "7123" gives true.
        return !pattern.matcher(urls.trim()).matches();
    }

    /**
     * Negative-button handler for every settings dialog in this class; it only logs. It sends no
     * JS reply, because each onFailed has already replied before showing the dialog.
     */
    private static void onPermissionCancelled(DialogInterface dialog, int which) {
        MADPLogger.d(TAG, "权限被取消");
    }

    /**
     * Receives results for activities started from this module's context. REQUEST_CODE parses the
     * scanner's extras; 20005, the settings dialog's code, and any other code each answer
     * mCallback with the empty reply. The scanner branch and the fallback branch also call
     * removeActivity for ScanQrActivity on AppManagerDelegate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The superclass is called first, before any branch here replies.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner launch uses this code, so this branch alone reads the Intent extras.
        if (requestCode == REQUEST_CODE) {
            // Runs before the result is inspected, so it happens even when data or extras are
            // missing.
            AppManagerDelegate.getInstance().removeActivity(ScanQrActivity.class);
            // A missing Intent, as when an activity finishes without setting a result, leads to
            // the empty reply.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // bundle.getString returns null when the key is absent, so value may be null
                    // in every branch below.
                    String value = bundle.getString("bundle");
                    // bundleType chooses the reply. 1 sends value as a plain string; 2 sends a map
                    // with code -1 and a fixed message; 3 or 4 sends a map with code 0 and value
                    // as msg; anything else sends the empty reply. A missing key reads as 0 from
                    // getInt and so falls to the empty reply.
                    if (bundle.getInt("bundleType") == 1) {
                        MADPLogger.d(TAG, "result ====== " + value);
                        MADPLogger.d(TAG, "mCallback ====== " + mCallback);
                        MADPLogger.d(TAG, "is HttpUrl ====== " + isHttpUrl(value));
                        // Type 1 answers with the raw scanned text instead of a map.
                        WexCallbackUtils.invokeStringCallback(value, mCallback);
                    } else if (bundle.getInt("bundleType") == 2) {
                        // Type 2 ignores value and answers with code -1 and a fixed message.
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("code", -1);
                        hashMap.put("msg", "暂不支持此二维码");
                        WexCallbackUtils.invokeCallback(hashMap, mCallback);
                    } else if (bundle.getInt("bundleType") == 3
                            || bundle.getInt("bundleType") == 4) {
                        // Types 3 and 4 share one reply, with code 0 and the scanned value as msg.
                        // A null value goes into the HashMap as is, since HashMap accepts null
                        // values.
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("code", 0);
                        hashMap.put("msg", value);
                        WexCallbackUtils.invokeCallback(hashMap, mCallback);
                    } else {
                        // Unknown types, including the 0 read when bundleType is absent, get the
                        // empty reply.
                        WexCallbackUtils.invokeEmptyCallback(mCallback);
                    }
                } else {
                    // An Intent without extras also gets the empty reply.
                    WexCallbackUtils.invokeEmptyCallback(mCallback);
                }
            } else {
                // A null Intent ends here with the empty reply.
                WexCallbackUtils.invokeEmptyCallback(mCallback);
            }
        } else if (requestCode == 20005) {
            // Return from the settings screen opened by any onFailed dialog. mCallback, whichever
            // JS method stored it last, gets the empty reply, whatever the user changed there.
            MADPLogger.d(TAG, "system setting permission callback");
            WexCallbackUtils.invokeEmptyCallback(mCallback);
        } else {
            // Any other request code also calls removeActivity for ScanQrActivity and answers
            // mCallback with the empty reply, so a result for an unrelated code still reaches the
            // pending callback.
            AppManagerDelegate.getInstance().removeActivity(ScanQrActivity.class);
            WexCallbackUtils.invokeEmptyCallback(mCallback);
        }
    }
}
