package com.tencent.msdk.h.callback;

/**
 * onResult takes the downloaded configuration as a string.
 */
public interface DownloadCallback {
    void onResult(String configString);
    void onFinish();
}
