/*
 * Hands out an IBinder on request; this implementation always returns null.
 */
package tech.belnevex.core.binder;

import android.os.IBinder;

public class BinderProvider {
    public IBinder getBinder() {
        return null;
    }
}
