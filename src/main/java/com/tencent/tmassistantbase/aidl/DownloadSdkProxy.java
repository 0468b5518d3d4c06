package com.tencent.tmassistantbase.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Client-side binder proxy. Each call writes the interface token and then the arguments,
 * transacts, and checks for a remote exception before reading the reply. Codes and argument order
 * must match the service exactly: 1 getVersion, 2 setLogEnabled, 3 setSilentMode, 4 setMaxTasks, 5
 * isReady, 6 getTaskInfo, 7 startTask, 8 cancelTask, 9 pauseTask, 10 unregisterCallback, 11
 * registerCallback.
 */
class DownloadSdkProxy implements DownloadSdkInterface {

    private IBinder remote;

    @Override
    public int getVersion() throws RemoteException {
        // Parcels come from a shared pool. Both are recycled in finally, even when transact or
        // readException throws.
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int _result;
        try {
            // The service checks this token, so a parcel meant for another interface is rejected.
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            // Flag 0 makes this a two-way call that blocks until the service replies.
            remote.transact(1, localParcel1, localParcel2, 0);
            // Rethrows any exception the service wrote into the reply. This must come before the
            // result is read.
            localParcel2.readException();
            _result = localParcel2.readInt();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
        return _result;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void setSilentMode(boolean isSilent) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            // Booleans travel as an int: 1 for true, 0 for false.
            localParcel1.writeInt(isSilent ? 1 : 0);
            remote.transact(3, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public void pauseTask(String url, String sign) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeString(url);
            localParcel1.writeString(sign);
            remote.transact(9, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public void setLogEnabled(boolean isLog) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeInt(isLog ? 1 : 0);
            remote.transact(2, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public boolean isReady() throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        boolean _result;
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            remote.transact(5, localParcel1, localParcel2, 0);
            localParcel2.readException();
            // Any non-zero int reads as true.
            _result = 0 != localParcel2.readInt();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
        return _result;
    }

    @Override
    public void setMaxTasks(int size) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeInt(size);
            remote.transact(4, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public void cancelTask(String url, String sign) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeString(url);
            localParcel1.writeString(sign);
            remote.transact(8, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getTaskInfo(String url, String sign) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeString(url);
            localParcel1.writeString(sign);
            remote.transact(6, localParcel1, localParcel2, 0);
            localParcel2.readException();
            // A leading int marks presence: 0 gives null, otherwise the task info follows in the
            // reply.
            return 0 != localParcel2.readInt() ? (TMAssistantDownloadTaskInfo) TMAssistantDownloadTaskInfo.CREATOR.createFromParcel(localParcel2) : null;
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public void registerCallback(String url, DownloadCallback callback) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeString(url);
            // A null callback is sent as a null binder.
            localParcel1.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(11, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    @Override
    public int startTask(String url, String sign, int v, String filePath, String fileName, Map map, Bundle extra) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        int _result;
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeString(url);
            localParcel1.writeString(sign);
            localParcel1.writeInt(v);
            localParcel1.writeString(filePath);
            localParcel1.writeString(fileName);
            // writeMap can only carry values Parcel knows how to write; any other value throws a
            // RuntimeException.
            localParcel1.writeMap(map);
            // The 1/0 flag lets the service tell a missing Bundle from an empty one.
            if (extra != null) {
                localParcel1.writeInt(1);
                extra.writeToParcel(localParcel1, 0);
            } else {
                localParcel1.writeInt(0);
            }
            remote.transact(7, localParcel1, localParcel2, 0);
            localParcel2.readException();
            _result = localParcel2.readInt();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
        return _result;
    }

    @Override
    public void unregisterCallback(String url, DownloadCallback callback) throws RemoteException {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try {
            localParcel1.writeInterfaceToken("com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface");
            localParcel1.writeString(url);
            // Same argument layout as registerCallback, but sent under code 10 instead of 11.
            localParcel1.writeStrongBinder(callback != null ? callback.asBinder() : null);
            remote.transact(10, localParcel1, localParcel2, 0);
            localParcel2.readException();
        } finally {
            localParcel2.recycle();
            localParcel1.recycle();
        }
    }

    /**
     * The binder is stored as given; every method transacts on it without a null check.
     */
    DownloadSdkProxy(IBinder binder) {
        remote = binder;
    }

}
