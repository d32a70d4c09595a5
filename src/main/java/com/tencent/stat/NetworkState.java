/*
 * Reports the type name of the active, connected network, holding only the application context.
 * getTypeName() gives null when there is no Context, no connected network, or when the lookup
 * throws.
 */
package com.tencent.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态：getTypeName() 当前网络类型名（如 WIFI、MOBILE），无网络或无 Context 时为 null。
 */
public class NetworkState {

    private final Context context;

    private NetworkState(Context context) {
        this.context = context;
    }

    public static NetworkState get(Context context) {
        return new NetworkState(context == null ? null : context.getApplicationContext());
    }

    public String getTypeName() {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that is active but not yet connected also yields null.
            return info != null && info.isConnected() ? info.getTypeName() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
