/*
 * Runs as a Runnable. run wraps the app list in a CheckUpdateRequest, which is sent under the
 * command "CheckUpdate" derived from its class name. onFinished decodes the reply and posts the
 * results to ApkUpdateMessageHandler.
 */
package com.tencent.tmassistantbase.network;

import android.os.Message;

import com.tencent.tmassistantbase.common.JceHelper;
import com.tencent.tmassistantbase.jce.AppInfoForUpdate;
import com.tencent.tmassistantbase.jce.AppUpdateInfo;
import com.tencent.tmassistantbase.jce.CheckUpdateRequest;
import com.tencent.tmassistantbase.jce.CheckUpdateResponse;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmselfupdatesdk.apkupdate.ApkUpdateMessageHandler;

import java.util.ArrayList;

/**
 * The update check: its answer goes to the handler as message 1 (the apps' update info) and
 * message 7 (the apps whose details the server asks for), a failure as message 2.
 */
public class CheckUpdateHttpRequest extends NetworkEngine implements Runnable {
    private final ArrayList<AppInfoForUpdate> appInfos;

    public CheckUpdateHttpRequest(ArrayList<AppInfoForUpdate> appInfos) {
        this.appInfos = appInfos;
    }

    @Override
    public void run() {
        CheckUpdateRequest body = new CheckUpdateRequest();
        // Copied into the request's own list, so later adds or removes on the caller's list do not
        // change it.
        body.appInfos.addAll(appInfos);
        sendRequest(JceHelper.packRequest(JceHelper.buildRequest(body)));
    }

    @Override
    protected void onFinished(byte[] request, byte[] response, int errorCode) {
        Response resp = response == null ? null : JceHelper.unpackResponse(response);
        // If either layer fails to decode, or the body is missing, answer is left null.
        CheckUpdateResponse answer = resp == null || resp.body == null ? null
                : (CheckUpdateResponse) JceHelper.unpackBody(resp.body, CheckUpdateResponse.class);
        ApkUpdateMessageHandler handler = ApkUpdateMessageHandler.getInstance();
        // A network error code or an undecodable answer sends only message 2.
        if (errorCode != 0 || answer == null) {
            handler.obtainMessage(2).sendToTarget();
            return;
        }
        // Message 1 carries every entry, and message 7 gets a new list of the needUpload ones; for
        // example, 3 entries with 1 flagged give lists of 3 and 1.
        handler.obtainMessage(1, answer.appUpdateInfos).sendToTarget();
        ArrayList<AppUpdateInfo> details = new ArrayList<AppUpdateInfo>();
        for (AppUpdateInfo info : answer.appUpdateInfos) {
            if (info.needUpload) {
                details.add(info);
            }
        }
        // With no entry flagged, message 7 is not sent.
        if (!details.isEmpty()) {
            handler.obtainMessage(7, details).sendToTarget();
        }
    }
}
