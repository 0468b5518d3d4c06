/*
 * Download states reach listeners through one callback carrying the URL, state, error code and
 * save path.
 */
package com.tencent.tmselfupdatesdk;

/**
 * Told of a download's states.
 */
public interface IDownloadStateListener {
    int STATE_DOWNLOADING = 1;
    int STATE_SUCCEED = 2;
    int STATE_FAILED = 3;

    void onDownloadStateChanged(String url, int state, int errorCode, String savePath);
}
