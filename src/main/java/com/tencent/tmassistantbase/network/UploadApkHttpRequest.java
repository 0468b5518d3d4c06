/*
 * Runs as a Runnable: run packs the APK details into one server request and NetworkEngine posts
 * it. onFinished, on the network thread, turns a successful answer into message 8, which lists
 * each package name in list order.
 */
package com.tencent.tmassistantbase.network;

import com.tencent.tmassistantbase.common.JceHelper;
import com.tencent.tmassistantbase.jce.ApkFileInfo;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.UploadApkRequest;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateMessageHandler;

import java.util.ArrayList;

/**
 * Uploads apk details; once the server took them, the handler gets message 8 with the packages
 * done.
 */
public class UploadApkHttpRequest extends NetworkEngine implements Runnable {
    /**
     * Not copied: run and onFinished both read the caller's own list.
     */
    private final ArrayList<ApkFileInfo> apkFileInfos;

    public UploadApkHttpRequest(ArrayList<ApkFileInfo> apkFileInfos) {
        this.apkFileInfos = apkFileInfos;
    }

    @Override
    public void run() {
        UploadApkRequest body = new UploadApkRequest();
        body.apkFileInfos.addAll(apkFileInfos);
        sendRequest(JceHelper.packRequest(JceHelper.buildRequest(body)));
    }

    @Override
    protected void onFinished(byte[] request, byte[] response, int errorCode) {
        Response resp = response == null ? null : JceHelper.unpackResponse(response);
        // A non-zero error code, an empty body, a body that unpacks to null, or a non-zero ret
        // each end here without any message.
        if (errorCode != 0 || resp == null || resp.ret != 0) {
            return;
        }
        ArrayList<String> done = new ArrayList<String>();
        for (ApkFileInfo info : apkFileInfos) {
            done.add(info.packageName);
        }
        ApkUpdateMessageHandler.getInstance().obtainMessage(8, done).sendToTarget();
    }
}
