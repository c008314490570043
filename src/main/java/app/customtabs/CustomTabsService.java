/*
 * Binder interface for the Custom Tabs service, in the same shape as AIDL-generated code. Stub is
 * the receiving side: onTransact checks the interface token, unmarshals the arguments for a
 * transaction code, calls the matching abstract method and writes the result to the reply. Proxy
 * is the calling side; it marshals warmup and newSession into Parcels and sends them through the
 * remote IBinder. asInterface chooses between the local object and a new Proxy. The descriptor and
 * transaction codes must match the peer process for any call to succeed.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsService extends IInterface {

    boolean updateVisuals(CustomTabsCallback callback, Bundle extras);

    int postMessage(CustomTabsCallback callback, String message, Bundle extras);

    /**
     * warmup and newSession declare RemoteException because Proxy carries them out as real
     * transactions; the other methods do not declare it.
     */
    boolean warmup(long flags) throws RemoteException;

    Bundle extraCommand(String command, Bundle args);

    boolean newSession(CustomTabsCallback callback) throws RemoteException;

    boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles);

    boolean setPostMessageOrigin(CustomTabsCallback callback, Uri origin);

    boolean validateRelationship(CustomTabsCallback callback, int relation, Uri originAsUri, Bundle extras);

    /**
     * Subclasses supply the eight service methods; the constructor ties this Binder to DESCRIPTOR
     * so that lookups in the same process return the object itself.
     */
    abstract class Stub extends Binder implements CustomTabsService {

        /**
         * The caller writes this string as the interface token, and enforceInterface checks it; a
         * different string on either side makes every call fail with SecurityException.
         */
        private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: warmup 1, newSession 2, mayLaunchUrl 3,
         * extraCommand 4, updateVisuals 5, setPostMessageOrigin 6, postMessage 7 and
         * validateRelationship 8. The peer uses the same numbering, so changing any offset sends
         * calls to the wrong method.
         */
        static final int TRANSACTION_updateVisuals = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_postMessage = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_warmup = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_extraCommand = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_newSession = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_mayLaunchUrl = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setPostMessageOrigin = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_validateRelationship = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder lives in this process and was attached with
         * DESCRIPTOR, the object is returned directly and calls skip marshalling; otherwise a
         * Proxy wraps the binder.
         */
        public static CustomTabsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof CustomTabsService)) {
                return (CustomTabsService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_updateVisuals: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback _arg0 = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    Bundle _arg1 = null;
                    // Reading zero leaves the Bundle null, so the implementation must accept a
                    // null extras argument.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean _result = updateVisuals(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_postMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback _arg0 = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    String _arg1 = data.readString();
                    Bundle _arg2 = null;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    }
                    int _result = postMessage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_warmup: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    boolean _result = warmup(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_extraCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    Bundle _arg1 = null;
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    }
                    Bundle _result = extraCommand(_arg0, _arg1);
                    reply.writeNoException();
                    // The reply uses the same presence marker: 1 followed by the Bundle, or 0
                    // alone for a null result.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which
                        // lets some Parcelables release resources once they are written.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_newSession: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback _arg0 = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = newSession(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_mayLaunchUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback _arg0 = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    Uri _arg1 = null;
                    if ((0 != data.readInt())) {
                        _arg1 = Uri.CREATOR.createFromParcel(data);
                    }
                    Bundle _arg2 = null;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    }
                    // Reads a Bundle list written with writeTypedList; a list written as null
                    // comes back as null.
                    List<Bundle> _arg3 = data.createTypedArrayList(Bundle.CREATOR);
                    boolean _result = mayLaunchUrl(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_setPostMessageOrigin: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback _arg0 = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    Uri _arg1 = null;
                    if ((0 != data.readInt())) {
                        _arg1 = Uri.CREATOR.createFromParcel(data);
                    }
                    boolean _result = setPostMessageOrigin(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_validateRelationship: {
                    data.enforceInterface(DESCRIPTOR);
                    CustomTabsCallback _arg0 = CustomTabsCallback.Stub.asInterface(data.readStrongBinder());
                    int _arg1 = data.readInt();
                    Uri _arg2 = null;
                    if ((0 != data.readInt())) {
                        _arg2 = Uri.CREATOR.createFromParcel(data);
                    }
                    Bundle _arg3 = null;
                    if ((0 != data.readInt())) {
                        _arg3 = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean _result = validateRelationship(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                // Answers a descriptor query with the string alone and no token check, as the
                // framework expects for INTERFACE_TRANSACTION.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Unknown codes fall back to Binder's default handling, which returns false
                    // for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Calling side for a binder in another process; mRemote is its only state, and asBinder
         * returns that binder rather than the Proxy.
         */
        private static class Proxy implements CustomTabsService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                // Both Parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(flags);
                    // Flags of 0 make the call synchronous: transact blocks until the remote
                    // onTransact has written the reply.
                    mRemote.transact(Stub.TRANSACTION_warmup, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply. On success,
                    // it consumes the header written by writeNoException, so the result int comes
                    // next.
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the receiving Stub turns
                    // back into a null argument through asInterface.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_newSession, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            // Only warmup and newSession are forwarded by this proxy.
            @Override
            public boolean updateVisuals(CustomTabsCallback callback, Bundle extras) {
                throw new UnsupportedOperationException();
            }

            @Override
            public int postMessage(CustomTabsCallback callback, String message, Bundle extras) {
                throw new UnsupportedOperationException();
            }

            @Override
            public Bundle extraCommand(String command, Bundle args) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean mayLaunchUrl(CustomTabsCallback callback, Uri url, Bundle extras, List<Bundle> otherLikelyBundles) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean setPostMessageOrigin(CustomTabsCallback callback, Uri origin) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean validateRelationship(CustomTabsCallback callback, int relation, Uri originAsUri, Bundle extras) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
