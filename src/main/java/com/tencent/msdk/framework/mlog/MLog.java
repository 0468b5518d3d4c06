/*
 * Thin wrappers over Android's Log that tag every message "MSDK"; the Throwable overloads log
 * stack traces, the error one with an empty message.
 */
package com.tencent.msdk.framework.mlog;

import android.util.Log;

public class MLog {
    private static final String TAG = "MSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(Throwable e) {
        Log.w(TAG, e);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
