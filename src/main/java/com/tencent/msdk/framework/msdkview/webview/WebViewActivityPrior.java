/*
 * onCreate must run before anything else here: it builds every view, attaches clients that are
 * each constructed with this object, and creates the more dialog that the click handlers and the
 * other methods touch. doAfterStartLoading and doAfterStop toggle the progress bar,
 * changeBackForwordBtnState matches the arrows to the history, and onActivityResult answers and
 * clears whichever file callback is pending.
 */
package com.tencent.msdk.framework.msdkview.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.msdk.pay.H5Pay;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * The in-app web view screen: a bar with back, forward, title and more, a loading state, and the
 * web view with its clients.
 */
public class WebViewActivityPrior {
    /**
     * The request code onActivityResult accepts; results with any other code are ignored.
     */
    static final int FILE_CHOOSER_REQUEST = 1;

    final Activity activity;
    WebView mWebView;
    TextView mWebTitle;
    String mTitleStr = "";
    AlertDialog mMoreDlg;
    GestureDetector mDetector;
    ValueCallback<Uri> uploadFile;
    ValueCallback<Uri[]> uploadFileArray;
    Button mBackBtn;
    Button mForwardBtn;
    ProgressBar mLoading;

    public WebViewActivityPrior(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(String url) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        mBackBtn = new Button(activity);
        mBackBtn.setText("<");
        // The lambda reads mWebView when clicked, so it works even though the field is assigned
        // further down.
        mBackBtn.setOnClickListener(v -> mWebView.goBack());
        mForwardBtn = new Button(activity);
        mForwardBtn.setText(">");
        mForwardBtn.setOnClickListener(v -> mWebView.goForward());
        mWebTitle = new TextView(activity);
        Button more = new Button(activity);
        more.setText("...");
        // mMoreDlg is built only at the end of onCreate; the lambda resolves it at click time.
        more.setOnClickListener(v -> mMoreDlg.show());
        bar.addView(mBackBtn);
        bar.addView(mForwardBtn);
        // Zero width with weight 1 gives the title all the width the three buttons leave.
        bar.addView(mWebTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(more);
        mLoading = new ProgressBar(activity);
        mLoading.setVisibility(View.GONE);
        mWebView = new WebView(activity);
        root.addView(bar);
        root.addView(mLoading);
        // Zero height with weight 1 gives the web view all the height below the bar and the
        // progress bar.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new PriorWebViewClient(this));
        mWebView.setWebChromeClient(new WebViewChromeClient(this));
        mWebView.setDownloadListener(new DefaultBrowserDownloadListener(this));
        mDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener());
        mWebView.setOnTouchListener(new WebViewTouchListener(this));

        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new MoreDialogDismissListener(this));
        // The dialog shows the Close button as its body, plus a positive button for the browser
        // download.
        mMoreDlg = new AlertDialog.Builder(activity).setView(close)
                .setPositiveButton("Download browser", new DirectDownloadClickListener(this)).create();

        // Runs after the web view exists; with no history yet, both arrows start disabled.
        changeBackForwordBtnState();
        mWebView.loadUrl(url);
    }

    void changeBackForwordBtnState() {
        mBackBtn.setEnabled(mWebView.canGoBack());
        mForwardBtn.setEnabled(mWebView.canGoForward());
    }

    void doAfterStartLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    void doAfterStop() {
        mLoading.setVisibility(View.GONE);
    }

    void h5PayInit(WebView view) {
        H5Pay.init(view);
    }

    /** 0 when the alert was a payment and is consumed. */
    int h5PayHook(WebView view, String url, String message, JsResult result) {
        return H5Pay.hook(url, message);
    }

    /** The file chooser's result goes back to the page that asked. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancelled chooser or missing data yields null; for example, RESULT_CANCELED hands null
        // to each pending callback.
        Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (uploadFileArray != null) {
            // The array form wraps the one picked URI in a one-element array, or passes null.
            uploadFileArray.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared after answering, so a later result cannot reach a spent callback.
            uploadFileArray = null;
        }
        if (uploadFile != null) {
            uploadFile.onReceiveValue(uri);
            // Cleared for the same reason as the array callback.
            uploadFile = null;
        }
    }
}
