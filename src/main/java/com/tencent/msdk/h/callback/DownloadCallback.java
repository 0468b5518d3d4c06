package com.tencent.msdk.h.callback;

/**
 * onResult takes the path of the downloaded file.
 */
public interface DownloadCallback {
    void onResult(String filePath);
    void onFinish();
}
