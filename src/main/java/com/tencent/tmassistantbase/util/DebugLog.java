/*
 * LogUtil under another name; print is a debug-level log call.
 */
package com.tencent.tmassistantbase.util;

public class DebugLog extends LogUtil {
    public static void print(String tag, String msg) {
        d(tag, msg);
    }
}
