/*
 * Holds the upload file title string's resource id as a constant.
 */
package com.tencent.msdk.webview;

import com.tencent.golearn.R;

public class WebViewResID {
    public static final int str_upload_file_title = R.string.msdk_upload_file_title;
}
