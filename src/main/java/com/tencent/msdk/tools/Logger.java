/*
 * Log wrappers tagged "WeGame"; the two-argument d logs under the caller's tag instead.
 */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    private static final String TAG = "WeGame";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
