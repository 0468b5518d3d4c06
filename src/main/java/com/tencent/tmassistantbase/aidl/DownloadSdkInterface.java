/*
 * A client-side view of the download service's binder API: settings, task queries and controls
 * keyed by url and sign, plus per-url callback registration. asInterface turns a service binder
 * into this type, and any call can throw RemoteException when the remote side fails.
 */
package com.tencent.tmassistantbase.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The download service's interface, as a client sees it.
 */
public interface DownloadSdkInterface extends IInterface {
    /**
     * The key queryLocalInterface looks up; it must equal the descriptor the service's binder
     * registers.
     */
    String DESCRIPTOR = "com.tencent.tmassistantbase.aidl.ITMAssistantDownloadSDKServiceInterface";

    /** The service's interface from its binder: the local one in-process, else a proxy. */
    static DownloadSdkInterface asInterface(IBinder binder) {
        if (binder == null) {
            // A null binder gives null rather than a proxy.
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // An in-process service returns its own object; any other binder is wrapped in
        // DownloadSdkProxy.
        return local instanceof DownloadSdkInterface ? (DownloadSdkInterface) local : new DownloadSdkProxy(binder);
    }

    int getVersion() throws RemoteException;

    void setLogEnabled(boolean isLog) throws RemoteException;

    void setSilentMode(boolean isSilent) throws RemoteException;

    void setMaxTasks(int size) throws RemoteException;

    boolean isReady() throws RemoteException;

    TMAssistantDownloadTaskInfo getTaskInfo(String url, String sign) throws RemoteException;

    int startTask(String url, String sign, int v, String filePath, String fileName, Map map, Bundle extra)
            throws RemoteException;

    void cancelTask(String url, String sign) throws RemoteException;

    void pauseTask(String url, String sign) throws RemoteException;

    void unregisterCallback(String url, DownloadCallback callback) throws RemoteException;

    void registerCallback(String url, DownloadCallback callback) throws RemoteException;
}
