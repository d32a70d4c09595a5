// Stand-in for the Tencent X5 callback com.tencent.smtt.sdk.ValueCallback (a value handed back to the page).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
