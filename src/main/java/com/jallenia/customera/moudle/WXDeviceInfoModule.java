/*
 * Exposes device and app details to script, mostly by calling DeviceInfoUtils and passing the
 * result straight to the given JS callback. getIMEI needs a runtime permission: it stores its
 * callback in jsCallback, shows a notice, and requests READ_PHONE_STATE, leaving the answer to
 * DeviceInfoPermissionListener or to onActivityResult after a settings visit. Other methods launch
 * another app by package and class, report system bar heights synchronously, and set this activity
 * window's brightness. No state is kept between calls except jsCallback.
 */
package com.jallenia.customera.moudle;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.DeviceInfoUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.utils.MADPLogger;

/**
 * 端信息相关接口
 */
public class WXDeviceInfoModule extends WXModule {
    private static final String TAG = "WXDeviceInfoModule";
    /**
     * Set only by getIMEI and read only by onActivityResult for the return from the settings
     * dialog.
     */
    private JSCallback jsCallback;

    /**
     * 获取当前登录用户信息
     *
     * @param jsCallback
     */
    @JSMethod
    public void getCurrentCorporation(JSCallback jsCallback) {
        MADPLogger.d(TAG, "  getPersonId : " + DeviceInfoUtils.getPackageName(mWXSDKInstance.getContext()));
        jsCallback.invoke("1001");
    }

    /**
     * 获取设备信息
     *
     * @param jsCallback
     */
    @JSMethod
    public void getDeviceId(JSCallback jsCallback) {
        // Wrapped in a map under the key deviceId rather than sent as a bare string.
        String deviceId = DeviceInfoUtils.getDeviceUuid(mWXSDKInstance.getContext());
        HashMap<String, Object> outMap = new HashMap<>();
        outMap.put("deviceId", deviceId);
        WexCallbackUtils.invokeCallback(outMap, jsCallback);
    }

    @JSMethod
    public void getIMEI(JSCallback jsCallback) {
        // Kept for onActivityResult, which answers it when the user comes back from the settings
        // dialog; the listener receives the same callback directly.
        this.jsCallback = jsCallback;
        MADPLogger.d(TAG, " start 人脸识别 开始检查权限");
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // Checks only READ_PHONE_STATE; when it is already held, the IMEI is read and sent without
        // any dialog.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(permissions))) {
            // The notice cannot be dismissed by back or an outside touch; its only button starts
            // the request.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), permissions)))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                                MADPLogger.d(TAG, "开始申请权限");
                                // The outcome is delivered to DeviceInfoPermissionListener, built
                                // with this call's callback.
                                AndPermission.with(mWXSDKInstance.getContext())
                                        .requestCode(10081)
                                        .permission(permissions)
                                        .callback(new DeviceInfoPermissionListener(this, jsCallback))
                                        .rationale((requestCode, rationale) -> {
                                            AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                                    .setNegativeButton("取消", (dialog1, which1) -> rationale.cancel()).show();
                                            // DeviceInfoPermissionListener holds this same callback
                                            // and answers once the user continues or cancels.
                                        })
                                        .start();
                            }
                    ).show();
        } else {
            //权限校验
            MADPLogger.d(TAG, "已有权限");
            String imei = DeviceInfoUtils.getIMEI(mWXSDKInstance.getContext());
            MADPLogger.d(TAG + "::getMAC::获取IMEI::" + imei);
            WexCallbackUtils.invokeStringCallback(imei, jsCallback);
        }
    }

    @JSMethod
    public void getMAC(JSCallback jsCallback) {
        String mac = DeviceInfoUtils.getMAC(mWXSDKInstance.getContext());
        WexCallbackUtils.invokeStringCallback(mac, jsCallback);
    }

    @JSMethod
    public void getBrand(JSCallback jsCallback) {
        String brand = DeviceInfoUtils.getBrand();
        WexCallbackUtils.invokeStringCallback(brand, jsCallback);
    }

    @JSMethod
    public void getModel(JSCallback jsCallback) {
        String model = DeviceInfoUtils.getModel();
        WexCallbackUtils.invokeStringCallback(model, jsCallback);
    }

    @JSMethod
    public void getDeviceType(JSCallback jsCallback) {
        String deviceType = DeviceInfoUtils.getDeviceType();
        WexCallbackUtils.invokeStringCallback(deviceType, jsCallback);
    }

    @JSMethod
    public void getDeviceName(JSCallback jsCallback) {
        String deviceName = DeviceInfoUtils.getName();
        WexCallbackUtils.invokeStringCallback(deviceName, jsCallback);
    }

    @JSMethod
    public void getClientVersion(JSCallback jsCallback) {
        String clientVersion = DeviceInfoUtils.getClientVersion(mWXSDKInstance.getContext());
        WexCallbackUtils.invokeStringCallback(clientVersion, jsCallback);
    }

    @JSMethod
    public void getDeviceVersion(JSCallback jsCallback) {
        String deviceVersion = DeviceInfoUtils.getDeviceVersion();
        WexCallbackUtils.invokeStringCallback(deviceVersion, jsCallback);
    }

    @JSMethod
    public void getScreenSize(JSCallback jsCallback) {
        String screenSize = DeviceInfoUtils.getScreenSize(mWXSDKInstance.getContext());
        WexCallbackUtils.invokeStringCallback(screenSize, jsCallback);
    }

    @JSMethod
    public void getCommType(JSCallback jsCallback) {
        String commType = DeviceInfoUtils.getCommType(mWXSDKInstance.getContext());
        WexCallbackUtils.invokeStringCallback(commType, jsCallback);
    }

    @JSMethod
    public void checkLocationService(JSCallback jsCallback) {
        boolean checkRes = DeviceInfoUtils.checkLocationService(mWXSDKInstance.getContext());
        MADPLogger.d(TAG + "::checkLocationService::定位服务是否开启：" + checkRes);
        // Sent as the strings "true" or "false", not as a boolean.
        WexCallbackUtils.invokeStringCallback((checkRes ? "true" : "false"), jsCallback);
    }

    @JSMethod
    public void gotoLocServiceSetting() {
        // Gives no callback, so script cannot learn whether the user changed the setting.
        DeviceInfoUtils.gotoLocServiceSetting(mWXSDKInstance.getContext());
    }

    @JSMethod
    public void getLocalInetAddress(JSCallback jsCallback) {
        // The lookup runs on a new thread, so the callback is invoked from that thread and the JS
        // call returns before the address is known.
        new Thread(() -> {
            String out_ip = DeviceInfoUtils.getOutNetIP(0);
            MADPLogger.d(TAG + "::getLocalInetAddress::外网IP" + out_ip);
            WexCallbackUtils.invokeStringCallback(out_ip, jsCallback);
        }).start();
    }

    /**
     * H5 打开三方app
     *
     * @param packageNmae   包名
     * @param mainClassPath 要打开的页面
     * @param jsCallback    js向origin回调的方法
     */
    @JSMethod
    public void openThirdApp(String packageNmae, String mainClassPath, JSCallback jsCallback) {
        MADPLogger.d("packageNmae = [" + packageNmae + "], mainClassPath = [" + mainClassPath + "], jsCallback = [" + jsCallback + "]");
        JSONObject object = new JSONObject();
        // Error codes sent back: 001 for an empty argument or an activity that does not resolve or
        // is not exported, 002 when the package is not installed, 000 after startActivity.
        if (TextUtils.isEmpty(packageNmae) || TextUtils.isEmpty(mainClassPath)) {
            object.put("errCode", "001");
            object.put("errMsg", "参数错误,请检测方法参数是否正确:packageNmae = [" + packageNmae + "], mainClassPath = [" + mainClassPath + "]");
            WexCallbackUtils.invokeStringCallback(object.toJSONString(), jsCallback);
            return;
        }

        // Installation is checked before the component, so a missing package reports 002 rather
        // than 001.
        boolean isInstall = checkInstallThirdApp(mWXSDKInstance.getContext(), packageNmae);
        if (!isInstall) {
            object.put("errCode", "002");
            object.put("errMsg", "当前设备未安装该应用");
            WexCallbackUtils.invokeStringCallback(object.toJSONString(), jsCallback);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK lets startActivity work from a context that is not an Activity and puts the
        // other app in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageNmae, mainClassPath));
        // Resolving the explicit component first catches a wrong class name, or one the other app
        // does not export, before startActivity, since starting a non-exported activity of another
        // app throws a SecurityException.
        ResolveInfo resolveInfo = mWXSDKInstance.getContext().getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null || !resolveInfo.activityInfo.exported) {
            object.put("errCode", "001");
            object.put("errMsg", "参数错误,请检测方法参数是否正确:packageNmae = [" + packageNmae + "], mainClassPath = [" + mainClassPath + "]");
            WexCallbackUtils.invokeStringCallback(object.toJSONString(), jsCallback);
            return;
        }
        // Success is reported as soon as the launch is requested; whether the other app stays open
        // is not known here.
        mWXSDKInstance.getContext().startActivity(intent);
        object.put("errCode", "000");
        object.put("errMsg", "成功");
        WexCallbackUtils.invokeStringCallback(object.toJSONString(), jsCallback);
    }

    /**
     * 校验app是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    private boolean checkInstallThirdApp(Context context, String packageName) {
        // Collects every installed package name and checks exact membership; a null list yields
        // false.
        PackageManager packageManager = context.getPackageManager();
        // Flags 0: no extra PackageInfo fields are requested.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    @JSMethod(uiThread = false)
    public int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension by name and converts it to whole
        // pixels for the current density; with uiThread false the method runs on the JS thread and
        // its int is returned to script directly.
        int resourceId = mWXSDKInstance.getContext().getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        int height = mWXSDKInstance.getContext().getResources().getDimensionPixelSize(resourceId);
        MADPLogger.d("WXDeviceInfoModule::getStatusBarHeight::" + height);
        return height;
    }

    /**
     * 获取底部导航的高度
     *
     * @return
     */
    @JSMethod(uiThread = false)
    public int getNavigationBarHeight() {
        // 0 is returned when the framework has no config_showNavigationBar resource.
        int barHeight = 0;
        // only checks that the resource exists, not its value
        int id = mWXSDKInstance.getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            // Same lookup as the status bar height, using navigation_bar_height.
            int resourceId = mWXSDKInstance.getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            barHeight = mWXSDKInstance.getContext().getResources().getDimensionPixelSize(resourceId);
            MADPLogger.d("WXDeviceInfoModule::getNavigationBarHeight::" + barHeight);
        } else {
            MADPLogger.d("WXDeviceInfoModule::getNavigationBarHeight:: " + barHeight);
        }
        return barHeight;
    }

    /**
     * 调整至App亮度最高
     */
    @JSMethod
    public void setLuminanceMax(JSCallback jsCallback) {
        // 255 becomes a screenBrightness of 1.0f, the brightest setting for this window only.
        changeAppBrightness(255);
    }

    /**
     * 恢复当前系统
     */
    @JSMethod
    public void restoreTheCurrentBrightness() {
        // -1 clears the window's override, so the system brightness applies again.
        changeAppBrightness(-1);
    }

    /**
     * 只是改变单个Activity的亮度
     *
     * @param brightness 亮度
     */
    public void changeAppBrightness(int brightness) {
        // Changes only this Activity's window attributes and leaves the system brightness setting
        // untouched; the context must be an Activity.
        Window window = ((Activity) mWXSDKInstance.getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is reserved for clearing the override; any other value maps to brightness / 255, e.g.
        // 255 gives 1.0f and 128 gives about 0.50f.
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // 0 and negatives other than -1 become 1, i.e. about 0.0039f; values above 255 are not
            // limited here.
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255.0f;
        }
        // The changed attributes take effect only once written back to the window.
        window.setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the return from the settings dialog opened by DeviceInfoPermissionListener is
        // handled here; it sends an empty answer to the callback stored by the last getIMEI.
        if (requestCode == 20005) {
            //总是拒绝权限确认框中点击了去设置回调
            MADPLogger.d(TAG, "system setting permission callback");
            WexCallbackUtils.invokeEmptyCallback(jsCallback);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
