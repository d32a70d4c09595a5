/*
 * Runs fingerprint authentication through one shared instance. create stores the controller in a
 * static field, so it must be called before authenticate. authenticate first builds a prompt
 * chosen by SDK level, then makes sure the cipher key exists and binds a usable CancellationSignal
 * to that prompt. The fingerprint-change state lives in a shared preference: isFingerChanged reads
 * it, and resetFingerChanged sets it to "0" and calls createKey again.
 */
package com.jallenia.customera.fingermanager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.jallenia.customera.base.Constants;
import com.jallenia.customera.utils.SharePreferencesUtils;

/**
 * 指纹功能管理
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerManager {

    private IBiometricPromptImpl biometricPrompt;

    private static FingerManager instance;

    /**
     * The controller is static, so each call to create replaces it for the single instance.
     */
    private static FingerManagerController controller;

    private CancellationSignal cancellationSignal;

    private final static String TAG = "FingerManager";

    private FingerManager() {

    }


    private static FingerManager getInstance() {
        if (instance == null) {
            synchronized (FingerManager.class) {
                if (instance == null) {
                    instance = new FingerManager();
                }
            }
        }
        return instance;
    }

    /**
     * If create is called twice with controllers A and then B, the same instance is returned both
     * times and B is the one used.
     */
    static FingerManager create(final FingerManagerController controller) {
        FingerManager.controller = controller;
        return getInstance();
    }


    public static FingerManagerController createController() {
        return new FingerManagerController();
    }


    /**
     * 指纹是否变化
     */
    public static boolean isFingerChanged(Context context) {
        String finger = SharePreferencesUtils.getString(context, Constants.IS_FINGER_CHANGE);
        // "1" gives true, while a missing value or "0" gives false. Text that is not a number
        // makes parseInt throw NumberFormatException.
        return !TextUtils.isEmpty(finger) && Integer.parseInt(finger) == 1;
    }

    /**
     * 重置指纹变化的状态
     */
    public static void resetFingerChanged(Context context) {
        SharePreferencesUtils.saveString(context, Constants.IS_FINGER_CHANGE, "0");
        // createKey is called here with true, whereas startAuthentication passes false.
        CipherHelper.getInstance().createKey(context, true);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startAuthentication() {

        // The key is created before the cancellation signal is bound.
        CipherHelper.getInstance().createKey(controller.getApplication(), false);

        if (cancellationSignal == null) {
            cancellationSignal = new CancellationSignal();
        }

        // A CancellationSignal stays canceled once it has been canceled, so a fresh one replaces
        // it. Otherwise the existing signal is reused.
        if (cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }

        biometricPrompt.bindCancellation(cancellationSignal);
    }

    public void authenticate(Activity activity) {
        // createPrompt has to run first, because startAuthentication uses the biometricPrompt
        // field that it sets.
        createPrompt(activity, controller.getDialog());
        startAuthentication();
    }

    /**
     * 根据 Android SDK版本支持 创建指纹识别类
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void createPrompt(Activity activity, FingerDialog dialog) {
        // On SDK 28 or higher, BiometricPromptImpl28 is used and the dialog argument is ignored.
        // On SDK 23 to 27, BiometricPromptImpl23 is used with the controller's FingerDialog. For
        // example, SDK 26 takes the second branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //9.0
            biometricPrompt = new BiometricPromptImpl28(activity, controller);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0
            biometricPrompt = new BiometricPromptImpl23(activity, dialog, controller);
        }

    }


}
