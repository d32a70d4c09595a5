/*
 * Serves JS calls for ID card license checks and camera capture, replying through one stored
 * callback. setLicense and againLicense post messages 4098 and 4099 to mHandler, which checks the
 * license manager's cached license and replies 9700 if checkCachedLicense() is above zero, else
 * 9701. ocrOpenCamera reads the card side from options and makes sure the camera permission is
 * granted. startScanIdCard then launches IDCardDetectActivity for request 20009, and
 * onActivityResult turns the returned image bytes into a base64 reply. The license manager is
 * created only by the 4098 branch, so setLicense has to be handled before againLicense or a scan
 * uses it.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.IDCardDetectActivity;
import com.jallenia.customera.utils.ModelUtil;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.SharePreferencesUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.HashMap;
import java.util.List;

import androidx.annotation.NonNull;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

/**
 * @Description : 身份证识别
 */
public class IdCardModule extends WXModule {
    static final String TAG = "IdCardModule";
    /**
     * Reset from the instance context on each ocrOpenCamera call, and used for the permission
     * dialogs and to launch the scan.
     */
    Activity mActivity;
    /**
     * Holds the callback from the most recent setLicense, againLicense or ocrOpenCamera call. The
     * handler, startScanIdCard and onActivityResult all answer this field, so a newer call
     * redirects any reply still pending.
     */
    private JSCallback jsCallback;
    /**
     * Built only in the 4098 branch; throughout the module, a checkCachedLicense() result above
     * zero counts as a valid license.
     */
    private IDCardQualityLicenseManager mIdCardLicenseManager;
    // 初始化license handle
    private final Handler mHandler = new Handler(message -> {
        // Runs on the looper of the thread that created the module, so both license branches run
        // there in the order the messages were posted.
        HashMap<String, Object> result = new HashMap<>();
        if (message.what == 4098) {
            // A fresh manager replaces any earlier one on every setLicense call.
            mIdCardLicenseManager = new IDCardQualityLicenseManager(mWXSDKInstance.getContext());
            if (mIdCardLicenseManager.checkCachedLicense() > 0) {
                result.put("code", "9700");
                result.put("msg", "已授权或者授权未过期");
            } else {
                result.put("code", "9701");
                result.put("msg", "未授权或授权过期");
            }
            WexCallbackUtils.invokeCallback(result, jsCallback);
        } else if (message.what == 4099) {
            Boolean value = (Boolean) message.obj;
            final Manager mg = new Manager(mWXSDKInstance.getContext(), value);
            mg.registerLicenseManager(mIdCardLicenseManager);

            // The uuid from SharePreferencesUtils is passed into getContext to form the network
            // license request.
            String uuid = SharePreferencesUtils.getOrCreateUuid(mWXSDKInstance.getContext());
            mg.takeLicenseFromNetwork(mIdCardLicenseManager.getContext(uuid));

            // The cached license is checked again after the network call and answered with the
            // same 9700 or 9701 codes as setLicense.
            if (mIdCardLicenseManager.checkCachedLicense() > 0) {
                result.put("code", "9700");
                result.put("msg", "已授权或者授权未过期");
            } else {
                result.put("code", "9701");
                result.put("msg", "未授权或授权过期");
            }
            WexCallbackUtils.invokeCallback(result, jsCallback);
        }
        // Returning false lets Handler also call its own handleMessage, which this plain Handler
        // leaves empty.
        return false;
    });
    @JSMethod
    public void setLicense(JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        HashMap<String, Object> result = new HashMap<>();
        // Without a context, the call replies 6901 at once and posts nothing.
        if (mWXSDKInstance.getContext() == null) {
            result.put("code", "6901");
            result.put("msg", "未知异常错误");
            WexCallbackUtils.invokeCallback(result, jsCallback);
            return;
        }
        mHandler.obtainMessage(4098).sendToTarget();
    }
    /**
     * 授权
     *
     * @param point 为 "1" 时传入 true，否则传入 false
     * @param jsCallback 回调
     */
    @JSMethod
    public void againLicense(String point, JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        HashMap<String, Object> result = new HashMap<>();
        if (mWXSDKInstance.getContext() == null) {
            result.put("code", "6901");
            result.put("msg", "未知异常错误");
            WexCallbackUtils.invokeCallback(result, jsCallback);
            return;
        }
        // Only the exact string "1" gives true; null, "" or "true" give false.
        boolean value = !TextUtils.isEmpty(point) && "1".equals(point);
        mHandler.obtainMessage(4099, value).sendToTarget();
    }
    @JSMethod
    public void ocrOpenCamera(String options, JSCallback callback) {
        HashMap<String, Object> resultMap = new HashMap<>(2);
        // The cast requires the Weex context to be an Activity.
        mActivity = (Activity) mWXSDKInstance.getContext();
        this.jsCallback = callback;
        if (mActivity == null || TextUtils.isEmpty(options)) {
            resultMap.put("code", "6901");
            resultMap.put("msg", "未知异常错误或入参异常");
            WexCallbackUtils.invokeCallback(resultMap, callback);
            return;
        }
        JSONObject jsonObject = JSON.parseObject(options);
        // Defaults to the front side: a missing or unknown flag keeps true, and only "back" gives
        // false. For example, {"flag":"back"} yields false.
        boolean cartType = true;
        if ("front".equals(jsonObject.getString("flag"))) {
            cartType = true;
        } else if ("back".equals(jsonObject.getString("flag"))) {
            cartType = false;
        }

        // When the camera permission is missing, an explanatory dialog is shown first, and the
        // request starts only after the user taps its button.
        if (!AndPermission.hasPermission(mActivity, PermissionUtils.flattenToList(Permission.CAMERA))) {
            // Copied to an effectively final local so the listener lambdas can capture it.
            boolean finalCartType = cartType;
            AlertDialog.newBuilder(mActivity)
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(
                            PermissionUtils.getUngrantedPermissions(mActivity,Permission.CAMERA)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG, "开始申请权限");
                        AndPermission.with(mActivity)
                                .requestCode(10022)
                                .permission(Permission.CAMERA)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        // A granted request starts the scan with isVertical set to
                                        // true.
                                        startScanIdCard(finalCartType,true);
                                    }
                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // A permanent denial opens the settings dialog with
                                        // request code 20005, whose return reaches
                                        // onActivityResult. Cancelling that dialog replies 7001
                                        // instead.
                                        if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                                            AndPermission.defaultSettingDialog(mActivity, 20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消", (dialog1, which1) -> onPermissionCancelled(resultMap, callback, dialog1, which1))
                                                    .setPositiveButton("确定")
                                                    .show();
                                        } else {
                                            // An ordinary denial replies 7002.
                                            resultMap.put("code", "7002");
                                            resultMap.put("msg", "权限申请失败,拒绝授权");
                                            WexCallbackUtils.invokeCallback(resultMap, callback);
                                        }
                                    }

                                    private void onPermissionCancelled(HashMap resultMap, JSCallback callback, DialogInterface dialog, int which) {
                                        MADPLogger.d(TAG, "权限被取消");
                                        resultMap.put("code", "7001");
                                        resultMap.put("msg", "权限申请失败,取消授权");
                                        WexCallbackUtils.invokeCallback(resultMap, callback);
                                    }

                                }).rationale((requestCode, rationale) -> {
                                    // The rationale path replies 7003 before showing the rationale
                                    // dialog. resultMap is shared by all these branches, so each
                                    // reply overwrites its code and msg.
                                    resultMap.put("code", "7003");
                                    resultMap.put("msg", "权限已被拒绝");
                                    WexCallbackUtils.invokeCallback(resultMap, callback);
                                    AndPermission.rationaleDialog(mActivity, rationale).show();
                                }).start();
                    }).show();
        }else{
            // With the permission already granted, the scan starts directly.
            startScanIdCard(cartType,true);
        }
    }

    /**
     * 启动扫描
     *
     * @param cartType 卡面类型
     * @param isVertical 传给扫描界面的方向标志
     */
    final void startScanIdCard(boolean cartType,boolean isVertical){
        HashMap<String, Object> mJSCallback = new HashMap<>(2);
        // The license is checked again at launch time; without a valid cached license, the stored
        // callback gets 9701 and no activity starts.
        if (mIdCardLicenseManager.checkCachedLicense() > 0) {
            Intent i = new Intent(mActivity, IDCardDetectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("cartType", cartType); //是否为身份证正面
            bundle.putBoolean("isVertical", isVertical);
            i.putExtras(bundle);
            // Request code 20009 is how onActivityResult recognises the scan's result.
            mActivity.startActivityForResult(i,20009);
        } else {
            mJSCallback.put("code", "9701");
            mJSCallback.put("msg", "未授权或已过期");
            WexCallbackUtils.invokeCallback(mJSCallback, jsCallback);
        }
    }

    // 解读身份证图片base64返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan (20009) and this module's settings dialog (20005) answer the stored callback.
        if (requestCode != 20009 && requestCode != 20005) {
            return;
        }
        HashMap<String, Object> resultMap = new HashMap<>(2);
        if (requestCode == 20009 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The image is read from the idcardimg_bitmap extra; a null or empty array replies
                // code 1.
                byte[] bitmapByte = data.getByteArrayExtra("idcardimg_bitmap");
                if (bitmapByte != null && bitmapByte.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                    // The decoded image is scaled to 900 by 600 before base64 encoding, and the
                    // string is returned under base64 with code 0.
                    Bitmap bitmapZip = ModelUtil.scaleToSize(bitmap, 900, 600);
                    String base64ByBitmap = ModelUtil.bitmapToBase64(bitmapZip);

                    resultMap.put("code", "0");
                    resultMap.put("msg", "解读成功");
                    resultMap.put("base64", base64ByBitmap);
                } else {
                    resultMap.put("code", "1");
                    resultMap.put("msg", "解读失败");
                }
            } else {
                resultMap.put("code", "1");
                resultMap.put("msg", "解读失败");
            }
        } else {
            // A cancelled or failed scan, or the return from settings, ends here. RESULT_CANCELED
            // maps to -1 and every other code maps to 6901.
            resultMap.put("code", resultCode == Activity.RESULT_CANCELED ? "-1" : "6901");
            resultMap.put("msg", resultCode == Activity.RESULT_CANCELED ? "操作被取消" : "未知异常错误");
        }
        // Exactly one reply is sent per such result, to whichever callback was stored last.
        WexCallbackUtils.invokeCallback(resultMap, jsCallback);
    }
}
