// Stand-in for the Sina Weibo SDK 3.x remote SSO interface com.sina.sso.RemoteSSO (an AIDL interface of the Weibo app;
// getPackageName() gives its package name and getActivityName() its sign-on activity name).
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {
    String getPackageName() throws RemoteException;

    String getActivityName() throws RemoteException;

    abstract class Stub extends Binder implements RemoteSSO {
        private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";
        private static final int TRANSACTION_PACKAGE_NAME = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_ACTIVITY_NAME = IBinder.FIRST_CALL_TRANSACTION + 1;

        /** The local object when the binder is in this process, otherwise a proxy that calls through it. */
        public static RemoteSSO asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteSSO) {
                return (RemoteSSO) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements RemoteSSO {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getPackageName() throws RemoteException {
                return call(TRANSACTION_PACKAGE_NAME);
            }

            @Override
            public String getActivityName() throws RemoteException {
                return call(TRANSACTION_ACTIVITY_NAME);
            }

            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
