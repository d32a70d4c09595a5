/*
 * Countdown callbacks: start, each tick with remaining milliseconds, and finish.
 */
package com.jallenia.customera.listener;

public interface TimerListener {
    void onStart();
    void onTick(long millisUntilFinished);
    void onFinish();
}
