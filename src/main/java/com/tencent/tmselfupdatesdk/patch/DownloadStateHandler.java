/*
 * Finishes the patch download that PatchUpdateCallback starts, checking the file against the MD5
 * in the response that the callback stored in the manager beforehand.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.util.Md5Util;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.util.StatisticsReporter;

import java.io.File;

/**
 * A finished fetch whose MD5 matches the offered one becomes the patch file, its MD5 saved; any
 * other is deleted.
 */
final class DownloadStateHandler implements IDownloadStateListener {
    final PatchManager manager;

    DownloadStateHandler(PatchManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDownloadStateChanged(String url, int state, int errorCode, String savePath) {
        // Only an end state is acted on; the temporary file is left alone while it is still being
        // written.
        if (state == STATE_DOWNLOADING) {
            return;
        }
        File download = new File(savePath);
        String md5 = Md5Util.getFileMd5(savePath);
        String offered = manager.hotSdkResponse.patchMd5;
        // A failed rename also falls through to deletion and a failure report; the case of the hex
        // MD5 does not matter.
        if (state == STATE_SUCCEED && md5 != null && md5.equalsIgnoreCase(offered)
                && download.renameTo(new File(manager.getPatchFilePath()))) {
            manager.saveStringPref("key_patch_md5", md5);
            return;
        }
        download.delete();
        StatisticsReporter.report("downloadPatchFailed", false, new String[]{url, String.valueOf(errorCode)});
    }
}
