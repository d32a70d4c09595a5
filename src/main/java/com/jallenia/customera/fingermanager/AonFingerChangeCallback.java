/*
 * Marks a fingerprint change by storing "1" under the IS_FINGER_CHANGE preference, then hands
 * control to the subclass through onFingerChanged.
 */
package com.jallenia.customera.fingermanager;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.jallenia.customera.base.Constants;
import com.jallenia.customera.utils.SharePreferencesUtils;

/**
 * 指纹改变的接口回调
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public abstract class AonFingerChangeCallback {

    protected abstract void onFingerChanged();

    private static final String TAG = "AonFingerChangeCallback";

    /**
     * 标记指纹已经改变
     */
    void markFingerChanged(Context context) {
        // The flag is saved before the hook runs, so FingerManager.isFingerChanged already returns
        // true inside onFingerChanged.
        SharePreferencesUtils.saveString(context, Constants.IS_FINGER_CHANGE, "1");
        onFingerChanged();
    }

}
