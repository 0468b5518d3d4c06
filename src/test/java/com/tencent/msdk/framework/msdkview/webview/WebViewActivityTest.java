/*
 * Starts the web screen with a URL extra and then calls its web and chrome client callbacks
 * directly, checking the loading indicator, back button, hand-off of non-web links and downloads
 * to other activities, the script prompt bridge, the page title, the file chooser, full-screen
 * video and the more-options dialog.
 */
package com.tencent.msdk.framework.msdkview.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void screenLoadsAndHandlesItsPageEvents() {
        Intent start = new Intent().putExtra(WebViewActivity.EXTRA_URL, "https://page.invalid/a");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        // The screen's views live on the prior object the activity holds.
        WebViewActivityPrior screen = activity.prior;
        ShadowWebView web = shadowOf(screen.mWebView);
        ShadowActivity shadowActivity = shadowOf(activity);
        assertEquals("https://page.invalid/a", web.getLastLoadedUrl());
        // Back starts disabled since the page has no history yet.
        assertFalse(screen.mBackBtn.isEnabled());

        WebViewClient client = web.getWebViewClient();
        client.onPageStarted(screen.mWebView, "https://page.invalid/b", null);
        assertEquals(View.VISIBLE, screen.mLoading.getVisibility());
        // History is set before the page finishes so that the finish handler can enable back from
        // it.
        web.setCanGoBack(true);
        client.onPageFinished(screen.mWebView, "https://page.invalid/b");
        assertEquals(View.GONE, screen.mLoading.getVisibility());
        assertTrue(screen.mBackBtn.isEnabled());
        // A link with a non-web scheme is handed to another activity and consumed; an https link
        // is left to the web view and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(screen.mWebView, "weixin://dl/pay"));
        assertEquals("weixin://dl/pay", shadowActivity.getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(screen.mWebView, "https://page.invalid/c"));
        assertNull(shadowActivity.getNextStartedActivity());

        WebChromeClient chrome = web.getWebChromeClient();
        List<String> answers = new ArrayList<>();
        JsPromptResult prompt = new JsPromptResult(r -> answers.add(((JsPromptResult) r).getStringResult()));
        // Prompts using the msdkjs scheme are answered with the SDK version and consumed; other
        // text falls through to the default handling.
        assertTrue(chrome.onJsPrompt(screen.mWebView, "u", "msdkjs://getMSDKVersion", "", prompt));
        assertEquals(List.of("3.3.22a"), answers);
        assertFalse(chrome.onJsPrompt(screen.mWebView, "u", "hello", "", prompt));
        assertFalse(chrome.onJsAlert(screen.mWebView, "u", "pay?", prompt));  // unpaid: the alert shows
        chrome.onReceivedTitle(screen.mWebView, "Lesson");
        assertEquals("Lesson", screen.mTitleStr);

        // A download is opened by URL in another activity rather than fetched by the page.
        web.getDownloadListener().onDownloadStart("https://page.invalid/f.apk", "", "", "", 1);
        assertEquals("https://page.invalid/f.apk", shadowActivity.getNextStartedActivity().getDataString());

        List<Uri[]> chosen = new ArrayList<>();
        // The chooser is started for a result, and the data URI of that result is passed back as a
        // one-item array.
        assertTrue(chrome.onShowFileChooser(screen.mWebView, chosen::add, null));
        Intent chooser = shadowActivity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowActivity.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://f/1")}, chosen.get(0));

        // Portrait is set first so that its restoring can be checked after the video ends.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View video = new View(activity);
        boolean[] hidden = {false};
        // Showing the video attaches it to the decor view and forces sensor landscape; hiding
        // detaches it, calls its callback and restores the earlier orientation.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        screen.mMoreDlg.show();
        // The positive button opens an http link in another activity.
        screen.mMoreDlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http", shadowActivity.getNextStartedActivity().getData().getScheme());
        screen.mMoreDlg.show();
        ((ViewGroup) screen.mMoreDlg.findViewById(android.R.id.custom)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.mMoreDlg.isShowing());
    }
}
