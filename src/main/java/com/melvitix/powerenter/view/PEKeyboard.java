/*
 * Keyboard loaded from an XML layout resource; PEKeyboardView reorders its character keys before
 * showing it.
 */
package com.melvitix.powerenter.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * 由 R.xml 键盘布局构建的键盘。字符键的键码从 200 开始，功能键为 101-113。
 */
public class PEKeyboard extends Keyboard {

    public PEKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }
}
