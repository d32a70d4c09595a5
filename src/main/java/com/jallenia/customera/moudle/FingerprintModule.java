/*
 * Weex module that checks fingerprint hardware and runs fingerprint enrolment or login checks for
 * script callers, answering each with a code/msg map. startFingerOrLogin stores the activity,
 * callback and login mode in fields, then either shows a dialog (no hardware, or no enrolled
 * fingers) or builds a FingerManager whose callbacks report results. Failed matches are routed
 * through mHandler, which counts down maxErrorNumber, a field shared across calls. On success the
 * unique id and phone number are joined and encrypted with the caller's key, while
 * onActivityResult answers request 20007 from the stored fields.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.melvitix.powerenter.util.PEEncryptUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.R;
import com.jallenia.customera.dialog.TipNormalDialog;
import com.jallenia.customera.dialog.TipSingleDialog;
import com.jallenia.customera.fingermanager.AonFingerChangeCallback;
import com.jallenia.customera.fingermanager.FingerManager;
import com.jallenia.customera.fingermanager.SimpleFingerCheckCallback;
import com.jallenia.customera.listener.OnPermissionCallback;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.util.Collections;
import java.util.HashMap;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;
import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.utils.MADPLogger;

public class FingerprintModule extends WXModule {
    private static final String TAG = "FingerprintModule";
    /**
     * Last callback given to startFingerOrLogin; the handler and onActivityResult answer through
     * it, so a later call redirects their replies.
     */
    private JSCallback mJsCallback;
    /**
     * Stays null until startFingerOrLogin runs, which onActivityResult reports as 6901.
     */
    private Activity mActivity;
    /**
     * 当前登录类型
     */
    private boolean isLogin;
    /**
     * Kept in a field so the dialog's own lambda and onActivityDestroy can both reach the last
     * unsupported dialog shown.
     */
    private TipSingleDialog tipSingleDialog;

    /**
     * Remaining failed attempts before the limit code is sent; it is reset to 5 only in
     * onSucceeded, so failures add up across calls and neither onError nor onCancel restores it.
     */
    private int maxErrorNumber = 5;

    /**
     * Answers 0 when hardware is present on API 23 and up, else 6801; enrolled fingers are not
     * checked, so 0 does not mean a finger is set up.
     */
    @JSMethod
    public void checkDeviceFinger(JSCallback jsCallback) {
        HashMap<String, Object> map = new HashMap<>();
        if (mWXSDKInstance.getContext() == null) {
            map.put("code", "6901");
            map.put("msg", "异常错误");
            WexCallbackUtils.invokeCallback(map, jsCallback);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mWXSDKInstance.getContext());
            if (!fingerprintManager.isHardwareDetected()) {
                map.put("code", "6801");
                map.put("msg", "当前设备不支持指纹");
            } else {
                MADPLogger.d(TAG, "支持指纹功能");
                map.put("code", "0");
                map.put("msg", "支持指纹功能");
            }
        } else {
            map.put("code", "6801");
            map.put("msg", "当前设备不支持指纹");
        }
        WexCallbackUtils.invokeCallback(map, jsCallback);
    }

    // Counts failed fingerprint attempts and reports once the limit is reached
    private final Handler mHandler = new Handler(msg -> {
        // Message 4097 carries this call's isLogin boxed in obj, sent from onFailed. Example:
        // starting at 5, failures one to four only log, and the fifth brings the count to 0 and
        // sends 6802 for login or 6803 for setup; further failures go negative and send it again.
        if (msg.what == 4097) {
            boolean isLogin = (boolean) msg.obj;
            maxErrorNumber -= 1;
            MADPLogger.d(TAG, "message ---->" + maxErrorNumber);
            MADPLogger.d(TAG, "isLogin ---->" + isLogin);
            if (maxErrorNumber > 0) {
                MADPLogger.d(TAG, "提示输入错误弹窗 ---->" + isLogin);
            } else {
                MADPLogger.d(TAG, "message 555---->" + maxErrorNumber);
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", isLogin ? "6802" : "6803");
                map.put("msg", isLogin ? "登录时识别指纹错误超过5次" : "设置指纹时验证指纹错误超过5次");
                WexCallbackUtils.invokeCallback(map, mJsCallback);
            }
        }

        // Returning false leaves the message unhandled by this callback, so the Handler's own
        // handleMessage also runs.
        return false;
    });

    // 开启指纹或者指纹登录
    @JSMethod
    public void startFingerOrLogin(String loginFlag, String paramKey, String v1, final JSCallback jsCallback) {
        // One map is shared by the early error answers and all FingerManager callbacks of this
        // call, so each answer overwrites the same keys.
        HashMap<String, Object> map = new HashMap<>();
        // Fields are set before any check, so even a rejected call replaces the stored activity
        // and callback; a null context casts to null and is caught just below.
        mActivity = (Activity) mWXSDKInstance.getContext();
        mJsCallback = jsCallback;
        // Captured here for the success callback, which reads UniqueID from it.
        final ContextPool.MADContext context = ContextPool.sharedPool().get(mActivity);
        if (mActivity == null) {
            map.put("code", "6901");
            map.put("msg", "未知的异常错误");
            WexCallbackUtils.invokeCallback(map, jsCallback);
            return;
        }
        if (TextUtils.isEmpty(paramKey)) {
            map.put("code", "6704");
            map.put("msg", "参数不全");
            WexCallbackUtils.invokeCallback(map, jsCallback);
            return;
        }
        MADPLogger.i(TAG, "login flag : " + loginFlag);
        // Only the exact string "1" sets login mode; null or empty gives false.
        isLogin = !TextUtils.isEmpty(loginFlag) && "1".equals(loginFlag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mActivity);
            if (!fingerprintManager.isHardwareDetected()) {
                showNotSupportedFingerprintDialog(jsCallback);
            } else {
                //支持指纹
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    MADPLogger.d(TAG, "您至少需要在系统设置中添加一个指纹");
                    // No enrolled fingers: the alert's only button opens the settings dialog,
                    // which answers 6701 on cancel or 6703 on going to settings.
                    AlertDialog.newBuilder(mActivity)
                            .setCancelable(false)
                            .setTitle("授权提醒")
                            .setMessage(PermissionUtils.describePermissions(Collections.singletonList("FINGERPRINT")))
                            .setPositiveButton("我知道了", (dialog, which) -> {
                                MADPLogger.d(TAG, "开始申请权限");
                                showFingerprintSettingDialog(mActivity, jsCallback);
                            })
                            .show();
                } else {
                    MADPLogger.d(TAG, "支持指纹功能");
                    // Copied into a local so the anonymous callbacks use the mode of this call,
                    // not a later value of the field.
                    boolean isLogin = this.isLogin;
                    if (!isLogin) {
                        // Only enrolment mode resets FingerManager's finger-changed state; login
                        // mode leaves it as it is.
                        FingerManager.resetFingerChanged(mActivity);
                    }

                    FingerManager fingerManager = FingerManager.createController()
                            .setApplication(mActivity.getApplication())
                            //提示标题
                            .setTitle(mActivity.getResources().getString(R.string.app_name))
                            //提示内容
                            .setDescription("请验证指纹登录")
                            //取消
                            .setNegativeText("取消")
                            .setFingerCallback(new SimpleFingerCheckCallback() {

                                @Override
                                public void onFailed() {
                                    MADPLogger.d(TAG, "on failed ------>指纹识别失败");
                                    // Hands the failure to mHandler with this call's mode instead
                                    // of answering directly; the script hears nothing until the
                                    // count runs out.
                                    Message message = mHandler.obtainMessage(4097, isLogin);
                                    message.sendToTarget();
                                }

                                @Override
                                public void onError(int code, String message) {
                                    MADPLogger.d(TAG, "error code ------>" + code);
                                    MADPLogger.e(TAG, "on error ------>" + message);
                                    // The numeric error code is passed through as text, e.g. 7
                                    // becomes "7".
                                    map.put("code", String.format("%s", code));
                                    map.put("msg", String.format("指纹识别错误%s", message));
                                    WexCallbackUtils.invokeCallback(map, jsCallback);
                                }

                                @Override
                                public void onCancel() {
                                    MADPLogger.d(TAG, "on cancel ------>取消指纹操作");
                                    map.put("code", "6701");
                                    map.put("msg", "取消设置指纹");
                                    WexCallbackUtils.invokeCallback(map, jsCallback);
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSucceeded(String result) {
                                    MADPLogger.d(TAG, "on succeed ------>指纹识别成功");
                                    //验证成功
                                    String mobilePhone = Engine.secureGetString("mobilePhone");
                                    String uniqueId = context.envGet("UniqueID");
                                    if (TextUtils.isEmpty(mobilePhone) || TextUtils.isEmpty(uniqueId)) {
                                        map.put("code", "6704");
                                        map.put("msg", "参数不全");
                                        WexCallbackUtils.invokeCallback(map, jsCallback);
                                        return;
                                    }
                                    // Example: UniqueID "abc" and phone "123" become "abc|123",
                                    // which is then encrypted with paramKey and returned as
                                    // "value".
                                    String plainMessage = uniqueId + "|" + mobilePhone;
                                    String encryptedStr = PEEncryptUtil.getTextOfStandardEncrypt(plainMessage, paramKey);
                                    map.put("code", "0");
                                    map.put("msg", isLogin ? "指纹识别成功" : "指纹设置成功");
                                    map.put("value", encryptedStr);
                                    // Success restores all five attempts for the next
                                    // authentication.
                                    maxErrorNumber = 5;
                                    MADPLogger.d(TAG, "go to biometric  on success ------>" + maxErrorNumber);
                                    WexCallbackUtils.invokeCallback(map, jsCallback);
                                }
                            })
                            .setChangeCallback(new AonFingerChangeCallback() {
                                @Override
                                protected void onFingerChanged() {
                                    MADPLogger.d(TAG, "on finger data change ------>指纹库数据发生变更");
                                    // A changed fingerprint set is answered as 6702 rather than as
                                    // a success.
                                    map.put("code", "6702");
                                    map.put("msg", "指纹已变更");
                                    WexCallbackUtils.invokeCallback(map, jsCallback);
                                }
                            })
                            .build();
                    // Starts the prompt; results arrive later through the callbacks above, each
                    // answering the same jsCallback.
                    fingerManager.authenticate(mActivity);
                }
            }
        } else {
            // Below API 23 FingerprintManagerCompat is not consulted, and the device is treated as
            // unsupported.
            showNotSupportedFingerprintDialog(jsCallback);
        }
    }

    /**
     * Cancel answers 6701; going to settings answers 6703 first and only then opens the system
     * settings screen, so the script is told before the user leaves the page.
     */
    private void showFingerprintSettingDialog(Activity activity, JSCallback jsCallback) {
        TipNormalDialog tipNormalDialog = new TipNormalDialog(mWXSDKInstance.getContext(), "", "您的手机尚未设置Touch ID,您可以去“设置-Touch ID与密码”中进行设置"
                , "", "去设置", new OnPermissionCallback() {
            @Override
            public void onCancel() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", "6701");
                map.put("msg", "取消设置指纹");
                WexCallbackUtils.invokeCallback(map, jsCallback);
            }

            @Override
            public void onGoToSettings() {
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", "6703");
                map.put("msg", "去设置指纹");
                WexCallbackUtils.invokeCallback(map, jsCallback);
                //前往设置
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            }
        });
        if (!tipNormalDialog.isShowing()) {
            tipNormalDialog.show();
        }
    }

    /**
     * The lambda dismisses the dialog and then answers 6801, so the script is told only after the
     * user taps the dialog's button.
     */
    private void showNotSupportedFingerprintDialog(JSCallback jsCallback) {
        tipSingleDialog = new TipSingleDialog(mWXSDKInstance.getContext(), "温馨提示", "当前设备不支持指纹功能", () -> {
            if (tipSingleDialog.isShowing()) {
                tipSingleDialog.dismiss();
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "6801");
            map.put("msg", "设备不支持指纹");
            WexCallbackUtils.invokeCallback(map, jsCallback);
        });
        if (!tipSingleDialog.isShowing()) {
            tipSingleDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 20007 is handled and other codes return silently; hardware and enrolled
        // fingers are checked again, and lacking either gives code "1" here instead of 6801.
        if (requestCode == 20007) {
            HashMap<String, Object> map = new HashMap<>();
            if (mActivity == null) {
                map.put("code", "6901");
                map.put("msg", "异常错误");
                WexCallbackUtils.invokeCallback(map, mJsCallback);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mActivity);
                if (!fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
                    map.put("code", "1");
                    map.put("msg", "指纹开启失败");
                } else {
                    MADPLogger.d(TAG, "支持指纹功能");
                    // Uses the mode stored by the last startFingerOrLogin, so enrolment mode
                    // resets the finger-changed state again before reporting success.
                    boolean isLogin = this.isLogin;
                    if (!isLogin) {
                        FingerManager.resetFingerChanged(mActivity);
                    }
                    map.put("code", "0");
                    map.put("msg", "指纹开启成功");
                }
            } else {
                map.put("code", "6801");
                map.put("msg", "设备不支持指纹");
            }
            WexCallbackUtils.invokeCallback(map, mJsCallback);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Only the unsupported dialog is tracked in a field, so it is the one closed here when the
        // activity is destroyed.
        if (tipSingleDialog != null && tipSingleDialog.isShowing()) {
            tipSingleDialog.dismiss();
        }
    }
}
