/*
 * True for null or blank strings, such as null, "" or "  ".
 */
package com.tencent.msdk.tools;

public class CommonUtil {
    public static boolean ckIsEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
