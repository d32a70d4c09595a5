/*
 * Answers JS queries about whether a kind of permission is granted, and opens the app's system
 * settings page. checkType handles "notification" through NotificationManagerCompat and sends the
 * other type names through getPermissionList to AndPermission.hasPermission. Every reply is either
 * code 0 with 已授权 or code -1 with 未授权. jumpSetUp opens the app details screen, where those grants
 * can be changed.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.utils.MADPLogger;

/**
 * @Description : 权限使用
 */
public class PermissionModule extends WXModule {

    private static final String TAG = "PermissionModule";

    /**
     * 检测权限
     *
     * @param type 权限类型
     * @param jsCallback 回调
     */
    @JSMethod
    public void checkType(String type, JSCallback jsCallback) {
        MADPLogger.e(TAG, "permission : " + type);
        HashMap<String, Object> result = new HashMap<>(2);
        // A missing context or an empty type is reported as not granted rather than as an error.
        if (mWXSDKInstance.getContext() == null || TextUtils.isEmpty(type)) {
            result.put("code", "-1");
            result.put("msg", "未授权");
            WexCallbackUtils.invokeCallback(result, jsCallback);
            return;
        }
        if ("notification".equals(type)) {
            // Notifications are judged by the app-level notification toggle, not by a runtime
            // permission, and the state is read separately for code and msg.
            result.put("code", isNotificationEnabled(mWXSDKInstance.getContext()) ? "0" : "-1");
            result.put("msg", isNotificationEnabled(mWXSDKInstance.getContext()) ? "已授权" : "未授权");
            WexCallbackUtils.invokeCallback(result, jsCallback);
            return;
        }

        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), getPermissionList(type))) {
            result.put("code", "-1");
            result.put("msg", "未授权");
        } else {
            result.put("code", "0");
            result.put("msg", "已授权");
        }
        WexCallbackUtils.invokeCallback(result, jsCallback);
    }

    /**
     * Maps location, camera, contacts and microphone to AndPermission permission groups. An empty
     * or unknown name returns an empty ArrayList, while the four known names return fixed-size
     * Arrays.asList views.
     */
    private List<String> getPermissionList(String type) {
        List<String> permissionList = new ArrayList<>();
        if (!TextUtils.isEmpty(type)) {
            if ("location".equals(type)) {
                return Arrays.asList(Permission.LOCATION);
            } else if ("camera".equals(type)) {
                return Arrays.asList(Permission.CAMERA);
            } else if ("contacts".equals(type)) {
                return Arrays.asList(Permission.CONTACTS);
            } else if ("microphone".equals(type)) {
                return Arrays.asList(Permission.MICROPHONE);
            }
        }
        return permissionList;
    }

    /**
     * 跳转设置界面
     */
    @JSMethod
    public void jumpSetUp() {
        MADPLogger.d(TAG, "jump set up");
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI built from this app's package name selects its own details page. The
        // next line casts the context to Activity to start it.
        intent.setData(Uri.fromParts("package",
                mWXSDKInstance.getContext().getPackageName(), null));
        ((Activity) mWXSDKInstance.getContext()).startActivity(intent);
    }

    /**
     * 通知权限是否被打开
     */
    public static boolean isNotificationEnabled(Context context) {
        // Uses the application context, so the answer covers notifications for the whole app.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
        return notificationManager.areNotificationsEnabled();
    }
}
