package com.jallenia.customera.fingermanager;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import javax.crypto.Cipher;

/**
 * Android 9 and above: the system BiometricPrompt shows the dialog itself.
 */
@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricPromptImpl28 implements IBiometricPromptImpl {

    private final Activity activity;
    private final FingerManagerController controller;
    private final BiometricPrompt biometricPrompt;

    public BiometricPromptImpl28(Activity activity, FingerManagerController controller) {
        this.activity = activity;
        this.controller = controller;
        String negativeText = TextUtils.isEmpty(controller.getNegativeText())
                ? activity.getString(android.R.string.cancel) : controller.getNegativeText();
        BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity)
                .setTitle(TextUtils.isEmpty(controller.getTitle()) ? "" : controller.getTitle())
                .setNegativeButton(negativeText, activity.getMainExecutor(),
                        (dialog, which) -> controller.getFingerCallback().onCancel());
        if (!TextUtils.isEmpty(controller.getSubtitle())) {
            builder.setSubtitle(controller.getSubtitle());
        }
        if (!TextUtils.isEmpty(controller.getDescription())) {
            builder.setDescription(controller.getDescription());
        }
        biometricPrompt = builder.build();
    }

    @Override
    public void bindCancellation(@NonNull CancellationSignal signal) {
        Cipher cipher;
        try {
            cipher = CipherHelper.getInstance().createCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            // The enrolled fingers changed since the key was made: no prompt, the change is told.
            if (controller.getChangeCallback() != null) {
                controller.getChangeCallback().markFingerChanged(activity);
            }
            return;
        }
        controller.getFingerCallback().onStart();
        if (cipher != null) {
            biometricPrompt.authenticate(new BiometricPrompt.CryptoObject(cipher), signal,
                    activity.getMainExecutor(), new AuthenticationCallback());
        } else {
            biometricPrompt.authenticate(signal, activity.getMainExecutor(), new AuthenticationCallback());
        }
    }

    private class AuthenticationCallback extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            controller.getFingerCallback().onSucceeded("");
        }

        @Override
        public void onAuthenticationFailed() {
            controller.getFingerCallback().onFailed();
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                    || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                controller.getFingerCallback().onCancel();
            } else {
                controller.getFingerCallback().onError(errorCode, String.valueOf(errString));
            }
        }
    }
}
