/*
 * Two-choice callback: the user cancelled, or chose to open settings.
 */
package com.jallenia.customera.listener;

public interface OnPermissionCallback {
    void onCancel();
    void onGoToSettings();
}
