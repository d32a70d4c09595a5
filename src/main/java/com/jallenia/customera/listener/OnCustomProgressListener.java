/*
 * Single no-argument callback used to signal progress to a listener.
 */
package com.jallenia.customera.listener;

public interface OnCustomProgressListener {
    void onProgress();
}
