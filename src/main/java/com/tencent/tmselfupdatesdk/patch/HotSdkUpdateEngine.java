/*
 * Asks the update server whether a newer hot SDK patch exists and turns the reply into a single
 * listener call. sendUpdateRequest fills the request head's SDK info, then packs and sends it.
 * That info comes from the given patch, or from fixed built-in values when no usable patch is
 * passed. The base network engine later calls onFinished, which decodes the response in two stages
 * (envelope, then body). Each onFinished call makes at most one call, to onFailed or onSuccess. If
 * no listener is set when the reply arrives, the result is dropped.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.common.JceHelper;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateRequest;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.SdkInfo;
import com.tencent.tmassistantbase.network.NetworkEngine;
import com.tencent.tmassistantbase.util.SdkLog;

public class HotSdkUpdateEngine extends NetworkEngine {
    /**
     * Receives each request's outcome; when null, onFinished still decodes the reply but reports
     * nothing.
     */
    private UpdateCallback listener;

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

    public void sendUpdateRequest(PatchInfo patchInfo) {
        Request jce = JceHelper.buildRequest(new GetHotSdkUpdateRequest());
        // A patch that failed at run time or was rolled back is treated the same as no patch, so
        // the request carries the fixed built-in SDK identity.
        if (patchInfo == null || patchInfo.hasException || patchInfo.rolledBack) {
            // No usable patch: report the built-in SDK version
            SdkInfo sdkInfo = jce.head.sdkInfo;
            sdkInfo.name = "selfUpdate";
            sdkInfo.versionName = "3.0.9";
            sdkInfo.versionCode = 3071;
            sdkInfo.builderNum = String.valueOf(2021);
        } else {
            SdkInfo sdkInfo = jce.head.sdkInfo;
            sdkInfo.name = patchInfo.sdkName;
            sdkInfo.versionName = patchInfo.versionName;
            sdkInfo.versionCode = patchInfo.versionCode;
            sdkInfo.builderNum = String.valueOf(patchInfo.buildNo);
        }
        SdkLog.d("GetHotSdkUpdate", "发送更新请求：\nname:" + jce.head.sdkInfo.name + "\nversionName:" + jce.head.sdkInfo.versionName + "\nversionCode:" + jce.head.sdkInfo.versionCode + "\nbuildNum:" + jce.head.sdkInfo.builderNum);
        sendRequest(JceHelper.packRequest(jce));
    }

    @Override
    protected void onFinished(byte[] request, byte[] response, int errorCode) {
        SdkLog.d("GetHotSdkUpdate", "GetHotSdkUpdateEngine onFinish enter. errorCode=" + errorCode);
        // Transport failure: the engine's error code is passed through unchanged, so a null
        // response with errorCode 0 reaches onFailed as 0.
        if (response == null || errorCode != 0) {
            SdkLog.e("GetHotSdkUpdate", "onFinished errorCode = " + errorCode + " response = " + response);
            if (this.listener != null) {
                this.listener.onFailed(errorCode);
            }
            return;
        }
        Response jce = JceHelper.unpackResponse(response);
        // The envelope could not be decoded or has no body; this gets its own code, distinct from
        // the body-decode failure below.
        if (jce == null || jce.body == null) {
            if (this.listener != null) {
                this.listener.onFailed(-10087);
            }
            SdkLog.e("GetHotSdkUpdate", "GetHotSdkUpdateEngine. unpackPackage error! jceResp is null!");
            return;
        }
        SdkLog.d("GetHotSdkUpdate", "jceResp.body.length=" + jce.body.length);
        JceStruct obj = JceHelper.unpackBody(jce.body, GetHotSdkUpdateResponse.class);
        // The instanceof check guards the cast in the success branch.
        if (obj == null || !(obj instanceof GetHotSdkUpdateResponse)) {
            SdkLog.e("GetHotSdkUpdate", "GetHotSdkUpdateEngine. unpageageJceResponse error! jceResponse is null!");
            if (this.listener != null) {
                this.listener.onFailed(-10086);
                return;
            }
            return;
        }
        if (this.listener != null) {
            this.listener.onSuccess((GetHotSdkUpdateResponse) obj);
        }
    }
}
