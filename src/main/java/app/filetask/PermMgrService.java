/*
 * Defines a Binder interface to the permission manager service, together with both halves of its
 * wire protocol. Proxy turns each method call into a Parcel holding the interface token and the
 * arguments, sends it with a transaction code and reads the reply. Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the local implementation, and writes back
 * "no exception" plus any result. Both halves share DESCRIPTOR and the TRANSACTION_ codes, so two
 * ends work together only while those values and the argument order match.
 */
package app.filetask;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PermMgrService extends IInterface {
    boolean setEnabled(boolean isEnabled) throws RemoteException;

    int getState() throws RemoteException;


    /**
     * Written as the interface token by every Proxy call, checked by enforceInterface in Stub and
     * returned for INTERFACE_TRANSACTION; both ends must use the same string.
     */
    public static final String DESCRIPTOR = "com.pelvorix.android.permmgrservice.service.IESPermMgrService";
    /**
     * State values returned by getState; 0 has no name here, though the client handles it like
     * disabled.
     */
    public static final int OP_STATE_SETTING = 1;
    public static final int OP_STATE_DISABLED = 3;
    public static final int OP_STATE_ERROR = 4;
    public static final int OP_STATE_ENABLED = 2;

    /**
     * Abstract base that a service extends to receive calls; it supplies only the unmarshalling,
     * so subclasses provide the six methods and asBinder.
     */
    public static abstract class Stub extends Binder implements PermMgrService {

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints, so any non-zero value reads as true; the Proxy
                    // writes 1 or 0.
                    _arg0 = (0 != data.readInt());
                    boolean _result = this.setEnabled(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_query: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // Strings are read in the order the Proxy wrote them, package name first, then
                    // permission; changing the order on one side alone swaps the arguments.
                    java.lang.String _result = this.query(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_grant: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // Void calls still write "no exception" so that the Proxy's readException has
                    // something to read.
                    this.grant(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_revoke: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.revoke(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isServiceReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isServiceReady();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, holding the remote binder; each call obtains two Parcels and recycles both
         * in finally, so they are released even when transact or readException throws.
         */
        public static class Proxy implements PermMgrService {
            private IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public String query(String packageName, String permission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(permission);
                    // Flags 0 makes this a two-way call that waits for the reply.
                    remote.transact(TRANSACTION_query, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before the result is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isServiceReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isServiceReady, data, reply, 0);
                    reply.readException();
                    // Only 0 means false; the Stub writes 1 or 0.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setEnabled(boolean isEnabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: setEnabled(true) writes the token and the int 1 and sends code
                    // FIRST_CALL_TRANSACTION + 0; the Stub reads 1 as true and returns its boolean
                    // the same way.
                    data.writeInt(isEnabled ? 1 : 0);
                    remote.transact(TRANSACTION_setEnabled, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the binder the proxy was built from.
                return remote;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void grant(String packageName, String permission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(permission);
                    remote.transact(TRANSACTION_grant, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void revoke(String packageName, String permission) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(permission);
                    remote.transact(TRANSACTION_revoke, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }


    /**
     * Codes are offsets 0 to 5 from FIRST_CALL_TRANSACTION, with no gap and no repeat; both halves
     * switch on these values, so ends that disagree on a number call the wrong method.
     */
    static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_isServiceReady = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 0;
    static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_grant = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_revoke = IBinder.FIRST_CALL_TRANSACTION + 3;

    String query(java.lang.String packageName, java.lang.String permission) throws RemoteException;

    void grant(java.lang.String packageName, java.lang.String permission) throws RemoteException;

    void revoke(java.lang.String packageName, java.lang.String permission) throws RemoteException;

    boolean isServiceReady() throws RemoteException;

}
