/*
 * Reacts to the outcome of the contacts permission request that WXContactsModule starts. On a
 * grant it opens the system phone-contact picker with REQUEST_CONTACTS_CODE, so the chosen contact
 * arrives in the module's onActivityResult and is sent to module.jsCallback. On a denial it
 * answers that shared callback empty at once. When a denial is permanent it also offers a dialog
 * leading to system settings, whose request code 20005 the module's onActivityResult also handles.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.List;

import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.PermissionListener;

class ContactsPermissionListener implements PermissionListener {
    final WXContactsModule module;

    ContactsPermissionListener(WXContactsModule module) {
        this.module = module;
    }

    /**
     * The Weex context must be an Activity, since the picker is started for a result.
     */
    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
        ((Activity) module.mWXSDKInstance.getContext()).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                WXContactsModule.REQUEST_CONTACTS_CODE);
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        //确认是否有除了 总是拒绝选项外的权限被拒绝
        if (AndPermission.hasAlwaysDeniedPermission(module.mWXSDKInstance.getContext(), deniedPermissions)) {
            // 20005 must match the code WXContactsModule.onActivityResult checks for the return
            // from settings.
            AndPermission.defaultSettingDialog((Activity) module.mWXSDKInstance.getContext(), 20005)
                    .setTitle("权限申请失败").setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                    .setNegativeButton("取消", (dialog, which) -> {
                        doNothing(dialog, which);
                    }).setPositiveButton("去设置").
                    show();
            WexCallbackUtils.invokeEmptyCallback(module.jsCallback);
        } else {
            WexCallbackUtils.invokeEmptyCallback(module.jsCallback);
        }
    }

    private static void doNothing(DialogInterface dialog, int which) {
        // nothing to do on cancel
    }
}
