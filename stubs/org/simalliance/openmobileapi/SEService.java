// Stands in for the SIMalliance Open Mobile API service (org.simalliance.openmobileapi.SEService), a device library: one SIM reader holding the stand-in secure element.
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private boolean connected;
    private final Reader[] readers;

    /** Connects at once and reports it to callBack before returning. */
    public SEService(Context context, CallBack callBack) {
        readers = new Reader[]{new Reader(this, "SIM1")};
        connected = true;
        if (callBack != null) {
            callBack.serviceConnected(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        return connected ? readers : new Reader[0];
    }

    public void shutdown() {
        for (Reader reader : readers) {
            reader.closeSessions();
        }
        connected = false;
    }
}
