/*
 * Connects the X5 web view's browser-side callbacks to the owner activity. A custom view is laid
 * over the window's decor view with immersive flags and sensor landscape, and the earlier flags
 * and orientation are kept in fields so onHideCustomView can put them back. JS alerts go first to
 * the owner's h5PayHook, and JsBridge messages sent by prompt are answered directly. Titles are
 * stored on the owner. File choosers start a system picker and park the page's callback on the
 * owner.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.Logger;
import com.tencent.msdk.webview.JsBridge;
import com.tencent.msdk.webview.WebViewResID;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class WebViewChromeClient extends WebChromeClient {

    /**
     * A non-null customView means a custom view is currently shown; it and its callback live from
     * onShowCustomView until onHideCustomView.
     */
    private View customView;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Window flags and requested orientation captured on show and written back on hide.
     */
    private int savedOrientation;
    private int savedUiVisibility;

    final WebViewActivityPrior owner;

    WebViewChromeClient(WebViewActivityPrior owner) {
        this.owner = owner;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void onHideCustomView() {
        MLog.i("onHideCustomView");
        // With the activity gone or finishing, hiding returns early, and the stored view, flags
        // and callback stay as they were.
        if (owner.activity == null || owner.activity.getWindow() == null
            || owner.activity.isFinishing()) {
            MLog.e("onShowCustomView activity or window is null!");
            return;
        }

        ((ViewGroup) owner.activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        owner.activity.getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
        owner.activity.setRequestedOrientation(savedOrientation);

        // The web view is told the custom view is gone, and the callback is cleared so that it is
        // notified only once for each show.
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A result of 0 from h5PayHook means the alert was consumed, so the JS alert is cancelled
        // and true stops the default dialog; any other value falls back to default handling.
        if (owner.h5PayHook(view, url, message, result) == 0) {
            result.cancel();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
        JsPromptResult result) {
        // Prompts that JsBridge can resolve are bridge calls, not user prompts: the parsed reply
        // goes back to the page through confirm, and true stops any prompt dialog from appearing.
        if (JsBridge.canResolved(message)) {
            String value = JsBridge.parseMessage(message);
            // An empty or null reply uses the no-argument confirm.
            if (TextUtils.isEmpty(value)) {
                result.confirm();
            } else {
                result.confirm(value);
            }

            return true;
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        owner.mTitleStr = title;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        MLog.i("onShowCustomView");
        if (owner.activity == null || owner.activity.isFinishing()) {
            MLog.e("onShowCustomView activity is null!");
            return;
        }

        // A second show request while one view is up only hides the current view, and the new view
        // is not displayed.
        if (customView != null) {
            onHideCustomView();
        } else {
            customView = view;
            customView.setBackgroundColor(Color.BLACK);
            customViewCallback = callback;
            // Flags are read before the view is added so hide can restore them; the new flags hide
            // the status and navigation bars while the layout stays stable.
            if (owner.activity.getWindow() != null) {
                savedUiVisibility =
                    owner.activity.getWindow().getDecorView().getSystemUiVisibility();
                ((ViewGroup) owner.activity.getWindow().getDecorView()).addView(customView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                owner.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            // The requested orientation is saved before forcing sensor landscape, so hiding can
            // restore it.
            savedOrientation = owner.activity.getRequestedOrientation();
            owner.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
        ValueCallback<Uri[]> filePathCallback,
        FileChooserParams fileChooserParams) {
        // A callback still waiting is answered with null first, so the page's earlier request
        // completes before the new one is stored.
        if (owner.uploadFileArray != null) {
            owner.uploadFileArray.onReceiveValue(null);
        }
        owner.uploadFileArray = filePathCallback;
        Logger.d("onShowFileChooser");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Request code 1 is used. If no picker activity exists, the error is printed and the
        // callback stays stored on the owner.
        try {
            owner.activity.startActivityForResult(
                Intent.createChooser(intent, owner.activity.getResources()
                    .getString(WebViewResID.str_upload_file_title)),
                1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // True tells the web view that this client takes over the chooser and will answer the
        // callback.
        return true;
    }

    /**
     * Older single-file path with the same flow as onShowFileChooser, but it keeps a
     * ValueCallback<Uri> in owner.uploadFile; acceptType and captureType are only logged, and any
     * type is accepted.
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
        String captureType) {
        Logger.d("openFileChooser " + acceptType + " " + captureType);
        if (owner.uploadFile != null) {
            owner.uploadFile.onReceiveValue(null);
        }
        owner.uploadFile = uploadFile;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            owner.activity.startActivityForResult(
                Intent.createChooser(intent, owner.activity.getResources()
                    .getString(WebViewResID.str_upload_file_title)),
                1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
