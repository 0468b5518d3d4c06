/*
 * Client-side Binder proxy that turns each DownloadSdkInterface call into a Parcel transaction on
 * the IBinder given to the constructor. Every method follows the same steps. It obtains data and
 * reply parcels and writes the interface token and then the arguments in a fixed order. It then
 * transacts with a method code, rethrows any remote exception through readException, reads the
 * result, and recycles both parcels in finally. The receiving side must read arguments in the same
 * order and map the same codes, so reordering writes or changing codes breaks the calls.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class DownloadSdkProxy implements DownloadSdkInterface {

    /**
     * Binder of the remote service. Every transaction goes through it, and asBinder returns it.
     */
    private IBinder remote;

    @Override
    public int getVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            // The token is written first so the receiving side can check that the call targets the
            // expected interface before it reads any arguments.
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 1 selects getVersion. Flags 0 make the call wait for the reply instead of being
            // one-way, so reply is filled when transact returns.
            remote.transact(1, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply, before any result is
            // read from it.
            reply.readException();
            _result = reply.readInt();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void setSilentMode(boolean isSilent) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Booleans travel as ints, 1 for true and 0 for false.
            data.writeInt(isSilent ? 1 : 0);
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void pauseTask(String url, String sign) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(url);
            data.writeString(sign);
            // Code 9. url and sign are written in this order and may be null.
            remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setLogEnabled(boolean isLog) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(isLog ? 1 : 0);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Code 5 carries no arguments beyond the token.
            remote.transact(5, data, reply, 0);
            reply.readException();
            // Any non-zero int is read as true.
            _result = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setMaxTasks(int size) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(size);
            remote.transact(4, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void cancelTask(String url, String sign) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(url);
            data.writeString(sign);
            remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getTaskInfo(String url, String sign) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(url);
            data.writeString(sign);
            // Code 6, with the same url and sign order as pause and cancel.
            remote.transact(6, data, reply, 0);
            reply.readException();
            // A leading int says whether a task info follows. 0 yields null. Otherwise CREATOR
            // reads the fields from the rest of the reply.
            return 0 != reply.readInt() ? (TMAssistantDownloadTaskInfo) TMAssistantDownloadTaskInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void registerCallback(String url, DownloadCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(url);
            // The callback travels as its binder so the service side can call back into this
            // process. A null callback sends a null binder.
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int startTask(String url, String sign, int v, String filePath, String fileName, Map map, Bundle extra) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(url);
            data.writeString(sign);
            data.writeInt(v);
            data.writeString(filePath);
            data.writeString(fileName);
            // writeMap writes each key and value with writeValue, so their types must be ones
            // Parcel supports or the write throws before transact.
            data.writeMap(map);
            // The Bundle is preceded by a presence flag, 1 followed by its contents, or 0 alone
            // when it is null. This is the same scheme getTaskInfo reads in its reply.
            if (extra != null) {
                data.writeInt(1);
                extra.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(7, data, reply, 0);
            reply.readException();
            // The int result is read only after readException, so it is never read from a reply
            // that carries an error.
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void unregisterCallback(String url, DownloadCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(url);
            data.writeStrongBinder(callback != null ? callback.asBinder() : null);
            // Code 10 pairs with code 11 in registerCallback. Both send url and then the callback
            // binder.
            remote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Stores the binder that every method transacts on.
     */
    DownloadSdkProxy(IBinder binder) {
        remote = binder;
    }

}
