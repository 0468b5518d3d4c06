/*
 * Feeds every touch on the web view to owner.mDetector and returns false, so the view itself still
 * receives and handles the event.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener {

    final WebViewActivityPrior owner;

    WebViewTouchListener(WebViewActivityPrior owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.mDetector.onTouchEvent(event);
        return false;
    }
}
