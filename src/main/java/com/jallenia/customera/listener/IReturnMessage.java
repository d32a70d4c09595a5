/*
 * Callback contract receiving either a status with a message, or a bare message.
 */
package com.jallenia.customera.listener;

public interface IReturnMessage {
    void onResult(String status, String msg);

    void onMessage(String message);
}
