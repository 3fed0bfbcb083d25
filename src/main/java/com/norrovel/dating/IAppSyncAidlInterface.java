/*
 * Carries one call, getNotifications, across a Binder. A service subclasses Stub and implements
 * the method, and a bound client turns the IBinder it receives into this interface with
 * asInterface. Across processes, the call runs from Proxy.getNotifications through transact to
 * Stub.onTransact and then the service's getNotifications, and the result comes back through
 * readException. In the same process, asInterface returns the Stub itself and the call is direct.
 */
package com.norrovel.dating;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the push service: a bound client asks it to fetch the notifications.
 * Written in the form the aidl tool gives for
 * "interface IAppSyncAidlInterface { void getNotifications(); }".
 */
public interface IAppSyncAidlInterface extends IInterface {

    void getNotifications() throws RemoteException;

    abstract class Stub extends Binder implements IAppSyncAidlInterface {
        /**
         * Both sides must use this exact string. The proxy writes it as the interface token, and
         * onTransact's enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.norrovel.dating.IAppSyncAidlInterface";
        static final int TRANSACTION_getNotifications = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object in the
            // process that owns it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, a proxy otherwise.
         */
        public static IAppSyncAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppSyncAidlInterface) {
                return (IAppSyncAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the Binder framework's query for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getNotifications:
                    data.enforceInterface(DESCRIPTOR);
                    getNotifications();
                    // Sends an empty no-exception reply, which the proxy's readException accepts.
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAppSyncAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void getNotifications() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous: the client waits until the service's
                    // method returns.
                    mRemote.transact(TRANSACTION_getNotifications, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
