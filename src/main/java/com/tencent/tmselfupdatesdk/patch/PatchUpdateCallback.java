/*
 * Handles the update server's answer on the calling thread: the download runs inside onSuccess and
 * blocks it until the body is written or fails. Every outcome goes to manager.downloadListener,
 * which decides whether the file becomes the patch.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.text.TextUtils;

import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.network.NetworkEngine;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.util.StatisticsReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update server's answer: a success is recorded, and an offered patch is fetched beside the
 * patch file, the download listener told of its states.
 */
final class PatchUpdateCallback implements UpdateCallback {
    final PatchManager manager;

    PatchUpdateCallback(PatchManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(GetHotSdkUpdateResponse response) {
        // Saved first, so an answer with no patch still counts as a successful request.
        manager.saveLongPref("key_last_request_patch_success_time", System.currentTimeMillis());
        // Stored before the fetch, because a listener such as DownloadStateHandler reads the
        // offered MD5 from it.
        manager.hotSdkResponse = response;
        if (response == null || TextUtils.isEmpty(response.patchUrl)) {
            return;
        }
        IDownloadStateListener listener = manager.downloadListener;
        // For a patch path p the download goes to p.tmp, keeping the current patch file in place
        // until a listener renames a good download over it.
        String savePath = manager.getPatchFilePath() + ".tmp";
        listener.onDownloadStateChanged(response.patchUrl, IDownloadStateListener.STATE_DOWNLOADING, 0, savePath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(response.patchUrl).openConnection();
            int status = conn.getResponseCode();
            // A status other than 200, say 404, is passed on as the error code, and no file is
            // written.
            if (status != HttpURLConnection.HTTP_OK) {
                listener.onDownloadStateChanged(response.patchUrl, IDownloadStateListener.STATE_FAILED, status, savePath);
                return;
            }
            try (OutputStream out = new FileOutputStream(new File(savePath))) {
                out.write(NetworkEngine.readAll(conn.getInputStream()));
            }
            listener.onDownloadStateChanged(response.patchUrl, IDownloadStateListener.STATE_SUCCEED, 0, savePath);
        } catch (Exception e) {
            // Any exception, including a failed write, reports -1; a partly written file is left
            // for the listener to remove.
            listener.onDownloadStateChanged(response.patchUrl, IDownloadStateListener.STATE_FAILED, -1, savePath);
        }
    }

    @Override
    public void onFailed(int errorCode) {
        StatisticsReporter.report("requestPatchFailed", false, new String[]{String.valueOf(errorCode)});
    }
}
