/*
 * Lets a prompt implementation receive the non-null CancellationSignal it should honour.
 */
package com.jallenia.customera.fingermanager;

import android.os.CancellationSignal;

import androidx.annotation.NonNull;

public interface IBiometricPromptImpl {

    // 绑定到 返回取消
    void bindCancellation(@NonNull CancellationSignal signal);
}
