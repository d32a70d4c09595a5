/*
 * Receives the READ_PHONE_STATE request outcome for WXDeviceInfoModule.getIMEI and answers the JS
 * callback it was built with. On a grant it reads the IMEI through DeviceInfoUtils and returns it
 * as a string. On a denial it answers empty, and for a permanent denial it also shows a dialog
 * that leads to system settings.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.taobao.weex.bridge.JSCallback;
import com.jallenia.customera.utils.DeviceInfoUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.List;

import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

class DeviceInfoPermissionListener implements PermissionListener {

    final WXDeviceInfoModule module;
    /**
     * Passed in rather than read from the module, so each listener answers the getIMEI call that
     * created it.
     */
    final JSCallback callback;

    DeviceInfoPermissionListener(WXDeviceInfoModule module, JSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        //权限校验成功
        MADPLogger.d("WXDeviceInfoModule::getMAC::获取IMEI::" + "获得权限");
        String imei = DeviceInfoUtils.getIMEI(module.mWXSDKInstance.getContext());
        MADPLogger.d("WXDeviceInfoModule::getMAC::获取IMEI::" + imei);
        WexCallbackUtils.invokeStringCallback(imei, callback);
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        //权限校验失败

        //确认是否有除了 总是拒绝选项外的权限被拒绝
        if (AndPermission.hasAlwaysDeniedPermission(module.mWXSDKInstance.getContext(), deniedPermissions)) {
            // Request code 20005 comes back to WXDeviceInfoModule.onActivityResult, which then
            // answers the module's stored callback as well.
            AndPermission.defaultSettingDialog((Activity) module.mWXSDKInstance.getContext(), 20005)
                    .setTitle("权限申请失败")
                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                    .setNegativeButton("取消", (dialog, which) -> {
                        logPermissionCancelled(dialog, which);
                    })
                    .setPositiveButton("去设置")
                    .show();
            WexCallbackUtils.invokeEmptyCallback(callback);
        } else {
            WexCallbackUtils.invokeEmptyCallback(callback);
        }
    }

    /**
     * Cancel only logs, because the callback was already answered empty in onFailed right after
     * the dialog was shown.
     */
    private static void logPermissionCancelled(DialogInterface dialog, int which) {
        MADPLogger.d("WXDeviceInfoModule", "权限被取消");
    }
}
