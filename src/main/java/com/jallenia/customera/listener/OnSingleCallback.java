/*
 * Single no-argument callback for one action that carries no data.
 */
package com.jallenia.customera.listener;

public interface OnSingleCallback {
    void onSingle();
}
