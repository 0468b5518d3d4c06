// Stand-in for the browser engine (a renderer, not rebuilt here), on top of android.webkit.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
