// Stand-in for the browser engine (a renderer, not rebuilt here), on top of android.webkit.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
    final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    public void cancel() {
        result.cancel();
    }
}
