/*
 * Binder plumbing for a download manager. Callers get an IDownloadService from Stub.asInterface,
 * which returns the service object itself inside the same process and a Proxy otherwise. The Proxy
 * writes the interface token and the string arguments into a Parcel and sends a transaction code.
 * Stub.onTransact checks the token, reads the strings back in the same order and calls the
 * matching method on the implementing subclass. No method returns a value, so the reply carries
 * only the exception header.
 */
package com.snail.jj;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DownloadService, written the way aidl generates it for
 * interface IDownloadService { void startManage(); void addTask(String url, String name);
 * void pauseTask(String url); void deleteTask(String url, String name); void continueTask(String url); }
 */
public interface IDownloadService extends IInterface {

    void startManage() throws RemoteException;

    void addTask(String url, String name) throws RemoteException;

    void pauseTask(String url) throws RemoteException;

    void deleteTask(String url, String name) throws RemoteException;

    void continueTask(String url) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadService {
        /**
         * Both sides must use the same descriptor: the Proxy writes it as the token and
         * enforceInterface on the receiving side rejects a mismatch.
         */
        private static final String DESCRIPTOR = "com.snail.jj.IDownloadService";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, which lets onTransact check them
         * with a single range test.
         */
        static final int TRANSACTION_startManage = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_pauseTask = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_deleteTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_continueTask = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the caller shares this process, so calls go
            // straight to the object without parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without checking a token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the five method codes, for example FIRST_CALL_TRANSACTION + 5, go to
            // Binder's default handling.
            if (code < TRANSACTION_startManage || code > TRANSACTION_continueTask) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startManage:
                    startManage();
                    break;
                case TRANSACTION_addTask:
                    // Reads url and then name, the same order in which the Proxy writes them.
                    // Swapping either side would swap the arguments.
                    addTask(data.readString(), data.readString());
                    break;
                case TRANSACTION_pauseTask:
                    pauseTask(data.readString());
                    break;
                case TRANSACTION_deleteTask:
                    deleteTask(data.readString(), data.readString());
                    break;
                // Only continueTask reaches this branch, because the range check has already
                // excluded every other code.
                default:
                    continueTask(data.readString());
                    break;
            }
            // Writes the "no exception" header that the Proxy's readException expects.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDownloadService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared by every Proxy method. The token comes first, then each argument in order,
             * matching what onTransact reads.
             */
            private void call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    // Flags of 0 make a two-way call that waits for the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows on the caller's side an exception that the service wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they return to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startManage() throws RemoteException {
                call(TRANSACTION_startManage);
            }

            @Override
            public void addTask(String url, String name) throws RemoteException {
                call(TRANSACTION_addTask, url, name);
            }

            @Override
            public void pauseTask(String url) throws RemoteException {
                call(TRANSACTION_pauseTask, url);
            }

            @Override
            public void deleteTask(String url, String name) throws RemoteException {
                call(TRANSACTION_deleteTask, url, name);
            }

            @Override
            public void continueTask(String url) throws RemoteException {
                call(TRANSACTION_continueTask, url);
            }
        }
    }
}
