/*
 * Defines a Binder interface of five calls together with its AIDL-style marshalling. Stub receives
 * transactions in the serving process and dispatches them to its abstract methods. Proxy turns
 * each call into a Parcel sent over an IBinder. Each call has a fixed transaction code from 1 to
 * 5, and both sides must write and read arguments in the same order. A Bundle travels as an int
 * presence flag of 1 or 0 followed by its contents. The interface descriptor is not stored as
 * text: Stub and Proxy each rebuild it from their own byte table, and a Stub accepts a call only
 * when the token written by Proxy equals the descriptor it rebuilds.
 */
package app.drone;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteService extends IInterface {
    public int queryStatus(int apiVersion, String packageName, String requestId)
            throws RemoteException;

    public Bundle sendRequest(int apiVersion, String packageName, String requestId,
            Bundle requestBundle) throws RemoteException;

    public Bundle fetchDetails(int apiVersion, String requestId,
            String packageName, String shard, String detail) throws RemoteException;

    /**
     * Unlike the other calls, this one declares no RemoteException; the Proxy version still lets
     * one escape unchecked.
     */
    public Bundle fetchBundle(int apiVersion, String shard, String packageName,
            String requestId);

    public int queryCount(int apiVersion, String packageName, String requestId)
            throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public abstract static class Stub extends Binder implements RemoteService {
        /**
         * Byte table from which decodeDescriptor builds the descriptor. Entry 47 also supplies all
         * three arguments at every call site.
         */
        private static final byte[] ENCODED_DESCRIPTOR = {
                56, -47, 90, 68, 8, -6, -67, 47, 9, -14, 10, -7, -10, -9, -58, 68, -21, 5, -14, 1,
                1, -11, -61, 48, 3, -1, -4, -7, 1, -11, -61, 23, -4, 33, -49, 43, -4, -50, 35, -1,
                -4, -7, 1, -11, -24, 14, 9, 0, -17, -10, -2
        };

        /**
         * Builds length * 2 + 48 bytes. The first is start * 3 + 99, and each later one adds the
         * table bytes from index 4 - index * 4 onward, plus 4. Each byte becomes the low half of a
         * char with a zero high byte. Every caller passes the same arguments, so the string is the
         * same each time.
         */
        private static String decodeDescriptor(int length, int start, int index) {
            int k = 3 - index * 4;
            int size = length * 2 + 48;
            int j = start * 3 + 99;
            int i = 0;
            byte[] array = ENCODED_DESCRIPTOR;
            byte[] keys = new byte[size];
            int last = size - 1;

            while (true) {
                keys[i] = (byte) j;
                if (i++ == last) {
                    return new String(keys, 0);
                }

                k++;
                j = array[k] + j + 4;
            }
        }

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            byte b = ENCODED_DESCRIPTOR[47];
            // Registers this object as the local implementation under the descriptor, so
            // queryLocalInterface with that same string returns it.
            this.attachInterface(this, decodeDescriptor(b, b, b));
        }

        /**
         * Cast an IBinder object into an RemoteService interface, generating a proxy if needed.
         */
        public static RemoteService asInterface(IBinder obj) {
            // A null binder gives a null interface.
            if ((obj == null)) {
                return null;
            }
            byte b = ENCODED_DESCRIPTOR[47];
            // Within the same process the binder is the Stub itself, which is returned directly so
            // calls skip marshalling. Otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(decodeDescriptor(b, b, b));
            if (((iin != null) && (iin instanceof RemoteService))) {
                return ((RemoteService)iin);
            }
            return (new RemoteService.Stub.Proxy(obj));
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with the rebuilt descriptor.
                case INTERFACE_TRANSACTION: {
                    byte b = ENCODED_DESCRIPTOR[47];
                    reply.writeString(decodeDescriptor(b, b, b));
                    return true;
                }

                case 1: {
                    byte b = ENCODED_DESCRIPTOR[47];
                    // enforceInterface throws SecurityException if the caller's token differs from
                    // the descriptor, before any argument is read.
                    data.enforceInterface(decodeDescriptor(b, b, b));
                    // Arguments are read in the order Proxy.queryStatus writes them: an int, then
                    // two strings.
                    int result = this.queryStatus(data.readInt(), data.readString(), data.readString());
                    // The no-exception header comes before the result because the Proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case 2: {
                    byte b = ENCODED_DESCRIPTOR[47];
                    data.enforceInterface(decodeDescriptor(b, b, b));
                    // A leading 0 means the caller passed a null Bundle, which is rebuilt here as
                    // null.
                    Bundle result = this.sendRequest(data.readInt(), data.readString(), data.readString(), (0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle
                        // as a return value.
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 3: {
                    byte b = ENCODED_DESCRIPTOR[47];
                    data.enforceInterface(decodeDescriptor(b, b, b));
                    // Reads an int and four strings, passed in the order they were written.
                    Bundle result = this.fetchDetails(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 4: {
                    byte b = ENCODED_DESCRIPTOR[47];
                    data.enforceInterface(decodeDescriptor(b, b, b));
                    // Reads an int and three strings, passed in the order they were written.
                    Bundle result = this.fetchBundle(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case 5: {
                    byte b = ENCODED_DESCRIPTOR[47];
                    data.enforceInterface(decodeDescriptor(b, b, b));
                    // Uses the same layout as code 1.
                    int result = this.queryCount(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface. Each method obtains two Parcels, writes the interface
         * token and arguments, and makes a synchronous transact with flags 0. readException then
         * rethrows any exception the server wrote, and the result is read. Both Parcels are
         * recycled in finally, even when the call fails.
         */
        static final class Proxy implements RemoteService {
            /**
             * Byte table for decodeToken. Entries 47 and 19 supply its arguments.
             */
            private static final byte[] ENCODED_TOKEN = {
                    68, -47, -62, -128, -8, 6, 67, -47, -9, 14, -10, 7, 10, 9, 58, -68, 21, -5, 14, -1,
                    -1, 11, 61, -48, -3, 1, 4, 7, -1, 11, 61, -23, 4, -33, 49, -43, 4, 50, -35, 1,
                    4, 7, -1, 11, 24, -14, -9, 0, 17, 10, 2
            };

            private IBinder remote;

            /**
             * Builds length * 3 + 48 bytes. The first is 99 - start * 3, and each later one
             * subtracts the table bytes from index index + 5 onward and adds 4. The resulting
             * string must equal Stub's descriptor for the server's enforceInterface to accept the
             * call.
             */
            private static String decodeToken(int length, int start, int index) {
                int k = index + 4;
                byte[] array = ENCODED_TOKEN;
                int size = length * 3 + 48;
                int i = -1;
                int j = 99 - start * 3;
                byte[] keys = new byte[size];
                int last = size - 1;

                while (true) {
                    i++;
                    keys[i] = (byte) j;
                    if (i == last) {
                        return new String(keys, 0);
                    }

                    k++;
                    j = j - array[k] + 4;
                }
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int queryStatus(int apiVersion, String packageName, String requestId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try  {
                    byte b = ENCODED_TOKEN[47];
                    // The token must come first, because the Stub checks it before reading any
                    // argument.
                    data.writeInterfaceToken(decodeToken(b, b, ENCODED_TOKEN[19]));
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(requestId);
                    // Code 1 selects the queryStatus case in Stub.onTransact.
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bundle sendRequest(int apiVersion, String packageName, String requestId, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle result;
                try {
                    byte b = ENCODED_TOKEN[47];
                    data.writeInterfaceToken(decodeToken(b, b, ENCODED_TOKEN[19]));
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(requestId);
                    // Presence flag: 1 followed by the Bundle's contents, or 0 alone for null.
                    if (bundle != null) {
                        data.writeInt(1);
                        // Flags 0 because the Bundle is an argument here, not a return value.
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // A nonzero flag means the server wrote a Bundle; 0 gives null.
                    result = (0 != reply.readInt() ? Bundle.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bundle fetchDetails(int apiVersion, String requestId, String packageName, String shard, String detail) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle result;
                try {
                    byte b = ENCODED_TOKEN[47];
                    data.writeInterfaceToken(decodeToken(b, b, ENCODED_TOKEN[19]));
                    data.writeInt(apiVersion);
                    data.writeString(requestId);
                    data.writeString(packageName);
                    data.writeString(shard);
                    data.writeString(detail);
                    // Code 3 pairs with the fetchDetails case, which reads the four strings in
                    // this same order.
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt() ? Bundle.CREATOR.createFromParcel(reply) : null);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public Bundle fetchBundle(int apiVersion, String shard, String requestId, String packageName) {
                // A catch-all is needed because this method declares no RemoteException; rethrow
                // passes a checked exception from transact through unchanged.
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    Bundle result;
                    try {
                        byte b = ENCODED_TOKEN[47];
                        data.writeInterfaceToken(decodeToken(b, b, ENCODED_TOKEN[19]));
                        data.writeInt(apiVersion);
                        data.writeString(shard);
                        data.writeString(requestId);
                        data.writeString(packageName);
                        this.remote.transact(4, data, reply, 0);
                        reply.readException();
                        result = (0 != reply.readInt() ? Bundle.CREATOR.createFromParcel(reply) : null);
                        // Returning inside try still runs the finally block, so both Parcels are
                        // recycled.
                        return result;
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable throwable) {
                    throw Proxy.rethrow(throwable);
                }
            }

            @Override
            public int queryCount(int apiVersion, String packageName, String requestId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    byte b = ENCODED_TOKEN[47];
                    data.writeInterfaceToken(decodeToken(b, b, ENCODED_TOKEN[19]));
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(requestId);
                    // Code 5 pairs with the queryCount case in Stub.onTransact.
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Throws the given Throwable unchanged: the unchecked cast to the erased T lets a
             * checked exception leave a method that does not declare it.
             */
            private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
                throw (T)e;
            }
        }
    }
}
