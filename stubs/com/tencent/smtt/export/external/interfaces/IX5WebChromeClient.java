// Stand-in for the browser engine (a renderer, not rebuilt here), on top of android.webkit.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
