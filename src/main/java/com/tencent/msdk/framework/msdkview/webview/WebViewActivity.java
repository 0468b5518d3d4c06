/*
 * Takes the URL from the "url" extra, falling back to the intent's data URI, and hands it, and
 * later every activity result, to a WebViewActivityPrior that builds and runs the screen.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's web view screen; it loads the URL given in the intent's "url" extra or data.
 */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "url";
    WebViewActivityPrior prior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null && getIntent().getData() != null) {
            url = getIntent().getData().toString();
        }
        // Created only in onCreate, so onActivityResult relies on onCreate having run first.
        prior = new WebViewActivityPrior(this);
        prior.onCreate(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        prior.onActivityResult(requestCode, resultCode, data);
    }
}
