/*
 * Hands each download the X5 web view starts to whatever activity can view its URL, normally a
 * browser, and does no in-app download; the owner's activity starts it.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.msdk.tools.Logger;
import com.tencent.smtt.sdk.DownloadListener;

class DefaultBrowserDownloadListener implements DownloadListener {

    final WebViewActivityPrior owner;

    DefaultBrowserDownloadListener(WebViewActivityPrior owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
        String mimetype, long contentLength) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            owner.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e("default browser is uninstalled!");
        }
    }
}
