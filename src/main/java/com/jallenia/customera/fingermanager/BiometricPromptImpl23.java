package com.jallenia.customera.fingermanager;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import javax.crypto.Cipher;

/**
 * Android 6.0 to 8.1: FingerprintManager reads the finger, and the app's FingerDialog (if one is
 * set) shows the progress.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class BiometricPromptImpl23 implements IBiometricPromptImpl {

    private static final String DIALOG_TAG = "FingerDialog";

    private final Activity activity;
    private final FingerDialog dialog;
    private final FingerManagerController controller;

    public BiometricPromptImpl23(Activity activity, FingerDialog dialog, FingerManagerController controller) {
        this.activity = activity;
        this.dialog = dialog;
        this.controller = controller;
    }

    @Override
    public void bindCancellation(@NonNull CancellationSignal signal) {
        Cipher cipher;
        try {
            cipher = CipherHelper.getInstance().createCipher();
        } catch (KeyPermanentlyInvalidatedException e) {
            if (controller.getChangeCallback() != null) {
                controller.getChangeCallback().markFingerChanged(activity);
            }
            return;
        }
        if (dialog != null) {
            // Closing the dialog stops the reading; the cancel then reaches the callback as an error.
            dialog.setDismissListener(signal::cancel);
            dialog.show(activity.getFragmentManager(), DIALOG_TAG);
            dialog.onStartAuth();
        }
        controller.getFingerCallback().onStart();
        androidx.core.os.CancellationSignal compatSignal = new androidx.core.os.CancellationSignal();
        signal.setOnCancelListener(compatSignal::cancel);
        FingerprintManagerCompat.from(activity).authenticate(
                cipher == null ? null : new FingerprintManagerCompat.CryptoObject(cipher), 0,
                compatSignal, new AuthenticationCallback(), null);
    }

    private class AuthenticationCallback extends FingerprintManagerCompat.AuthenticationCallback {
        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (dialog != null) {
                dialog.onAuthSucceeded();
            }
            controller.getFingerCallback().onSucceeded("");
        }

        @Override
        public void onAuthenticationFailed() {
            if (dialog != null) {
                dialog.onAuthFailed();
            }
            controller.getFingerCallback().onFailed();
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            if (dialog != null) {
                dialog.onHelp(String.valueOf(helpString));
            }
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // The reading was stopped (the dialog closed).
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                controller.getFingerCallback().onCancel();
                return;
            }
            if (dialog != null) {
                dialog.onError(String.valueOf(errString));
            }
            controller.getFingerCallback().onError(errMsgId, String.valueOf(errString));
        }
    }
}
