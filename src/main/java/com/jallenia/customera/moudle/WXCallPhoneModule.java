/*
 * Phones a number for script callers in one of two ways: opening the dialer with the number filled
 * in, or placing the call at once. The second way first makes sure the phone-call permission is
 * held, explaining and requesting it when it is missing. Either way the number is appended
 * unchanged to a tel: URI.
 */
package com.jallenia.customera.moudle;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.PermissionUtils;

import java.util.List;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

public class WXCallPhoneModule extends WXModule {
    private static final String TAG  = "WXCallPhoneModule";

    /**
     * 调起系统的拨号
     * @param phoneNumber 电话号码
     */
    @JSMethod
    public void callPhoneDial(String phoneNumber){
        // Needs no permission, because the dialer lets the user confirm before anything is dialed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:"+phoneNumber);
        intent.setData(data);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 直接拨号，需要拨打电话的权限
     * @param phoneNumber 电话号码
     */
    @JSMethod
    public void callPhone(String phoneNumber) {
        // The permission is checked and requested as a one-element array.
        String[] permission = {Manifest.permission.CALL_PHONE};

        // Without the permission, an explanation dialog appears first; the system request starts
        // only when its button is tapped, and the call is placed in onSucceed. If the library
        // decides an explanation is due, a rationale dialog is shown before asking.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(permission))) {
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), permission)))
                    .setPositiveButton("我知道了", (dialog, which) ->
                            AndPermission.with(mWXSDKInstance.getContext())
                            .permission(permission)
                            .requestCode(88843)
                            .callback(new PermissionListener() {

                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    // Granted: places the call directly, skipping the dialer step.
                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                    Uri data = Uri.parse("tel:" + phoneNumber);
                                    intent.setData(data);
                                    mWXSDKInstance.getContext().startActivity(intent);

                                }

                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                    // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                    if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                                        // A permanent denial leads to a dialog pointing to
                                        // settings; an ordinary denial is only logged, and no call
                                        // is made in either case.
                                        AndPermission.defaultSettingDialog(mWXSDKInstance.getContext())
                                                .setTitle("权限申请失败")
                                                .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                .setNegativeButton("取消", (dialog, which) -> MADPLogger.d("LeasingMainActivity::onActivityResult::权限过程中用户点击了拒绝"))
                                                .setPositiveButton("去设置")
                                                .show();
                                    }else{
                                        MADPLogger.d("LeasingMainActivity::onActivityResult::权限过程中用户点击了拒绝");
                                    }
                                }
                            }).rationale((requestCode, rationale) ->
                                    AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).show()).start()).show();
        } else {
            MADPLogger.d(TAG,"已有权限" );
            // Permission already held: calls directly, the same as after a granted request.
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }
}
