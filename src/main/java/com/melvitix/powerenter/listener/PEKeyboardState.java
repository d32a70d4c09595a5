package com.melvitix.powerenter.listener;

/**
 * 键盘状态回调：输入长度变化、键盘显示、键盘隐藏。
 */
public interface PEKeyboardState {

    /**
     * @param length 当前输入长度
     */
    void onTextChanged(int length);

    void onKeyboardShowed();

    /**
     * @param reason       0 focus lost, 1 finish key, 2 BACK or dialog dismissed, 3 length limit, 4 closeKeyboard
     * @param cipherLength 当前输入长度
     */
    void onKeyboardHided(int reason, int cipherLength);
}
