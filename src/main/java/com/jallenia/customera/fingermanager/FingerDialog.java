/*
 * Base DialogFragment for fingerprint authentication screens, whose subclasses show each stage
 * through the abstract onStartAuth, onAuthSucceeded, onAuthFailed, onError and onHelp hooks. The
 * Home and Back keys close it and then call the optional onBackDismissed hook. Every dismissal, by
 * key or otherwise, is passed on to the registered IonDismissListener. When instance state is
 * saved, the dialog closes itself rather than being restored later.
 */
package com.jallenia.customera.fingermanager;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.M)
public abstract class FingerDialog extends DialogFragment {

    private IonDismissListener dismissListener;

    public FingerDialog() {
        // A non-cancelable dialog is not closed by the framework, so closing by key goes only
        // through handleKeyEvent.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Each dialog that gets created routes its key events to handleKeyEvent.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> handleKeyEvent(dialogInterface, keyCode, event));
        return dialog;
    }

    /**
     * 检测 Home 键和返回键
     */
    private boolean handleKeyEvent(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Returning true consumes Home and Back so default handling does not run, and any other
        // key returns false and passes on. dismiss runs first, so onBackDismissed is called after
        // the close is requested.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            onBackDismissed();
            return true;
        }
        return false;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional, and when none is set the dismissal is not reported.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(IonDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // dismissAllowingStateLoss is used because state has already been saved, and a plain
        // dismiss at this point can throw IllegalStateException.
        super.onSaveInstanceState(outState);
        // 保存状态时关闭对话框
        dismissAllowingStateLoss();
    }

    public abstract void onStartAuth();

    /**
     * 指纹认证成功
     */
    public abstract void onAuthSucceeded();

    /**
     * 指纹认证失败
     */
    public abstract void onAuthFailed();

    /**
     * 出现错误
     */
    public abstract void onError(String error);

    /**
     * 错误提示
     */
    public abstract void onHelp(String help);

    /**
     * 返回键消除。可以不需要实现
     */
    protected void onBackDismissed() {
    }


    public interface IonDismissListener {
        void onDismiss();
    }
}
