/*
 * Keeps the owner activity's screen in step with page loading and sends app-scheme links out of
 * the web view. Page start calls doAfterStartLoading and copies the title. Page finish refreshes
 * the back/forward buttons, calls doAfterStop, copies the title and calls h5PayInit on the view.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.tencent.msdk.tools.Logger;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

class PriorWebViewClient extends WebViewClient {

    final WebViewActivityPrior owner;

    PriorWebViewClient(WebViewActivityPrior owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.changeBackForwordBtnState();
        owner.doAfterStop();
        owner.mWebTitle.setText(owner.mWebView.getTitle());
        owner.h5PayInit(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        owner.doAfterStartLoading();
        owner.mWebTitle.setText(owner.mWebView.getTitle());
    }

    @Override
    @SuppressLint("NewApi")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.d("loading url:" + url);
        // weixin: and mqqapi: links are launched as intents, and true keeps the web view from
        // loading them; every other URL returns false so the web view loads it itself.
        if (url.startsWith("weixin:") || url.startsWith("mqqapi:")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                // Clearing the component and the selector (the selector only exists from API 15)
                // leaves the system to resolve the intent by its data and the BROWSABLE category
                // alone.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }

                owner.activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        return false;
    }
}
