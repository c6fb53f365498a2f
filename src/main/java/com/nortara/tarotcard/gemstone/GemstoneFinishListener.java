/*
 * Binder interface that carries a single call, onFinish(boolean), so code holding only an IBinder
 * can report a gemstone outcome back to the object that created it. Stub is the receiving side: it
 * registers itself under DESCRIPTOR, and onTransact unpacks incoming calls and invokes onFinish.
 * asInterface turns an IBinder back into a listener. It returns the local Stub when one is
 * attached in the same process, and otherwise a Proxy that marshals the call. Proxy and Stub must
 * agree on DESCRIPTOR and on the transaction code.
 */
package com.nortara.tarotcard.gemstone;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface GemstoneFinishListener extends IInterface {

    void onFinish(boolean hasReward) throws RemoteException;

    abstract class Stub extends Binder implements GemstoneFinishListener {

        private static final java.lang.String DESCRIPTOR = "com.nortara.tarotcard.gemstone.IGemstoneFinishInterface";

        /**
         * The only call code: Proxy sends it and onTransact matches it.
         */
        static final int TRANSACTION_onFinish = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. queryLocalInterface finds the Stub attached in the constructor when
         * caller and Stub share a process, so no parceling happens.
         */
        public static GemstoneFinishListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof GemstoneFinishListener))) {
                return ((GemstoneFinishListener) iin);
            }
            return new GemstoneFinishListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onFinish: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // The boolean travels as an int: Proxy writes 1 or 0, and any non-zero value
                    // reads as true.
                    _arg0 = (0 != data.readInt());
                    this.onFinish(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GemstoneFinishListener {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFinish(boolean hasReward) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((hasReward) ? (1) : (0)));
                    // Flags 0 makes a blocking call that waits for the reply. readException then
                    // rethrows any exception raised by the remote onFinish.
                    remote.transact(Stub.TRANSACTION_onFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
