// Stand-in for the browser engine (a renderer, not rebuilt here), on top of android.webkit.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {
    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
    }

    public void confirm(String value) {
        ((android.webkit.JsPromptResult) result).confirm(value);
    }
}
