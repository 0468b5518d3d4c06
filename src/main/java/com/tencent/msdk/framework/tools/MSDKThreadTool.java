/*
 * Prefixes thread names, so "load" becomes "MSDK-load".
 */
package com.tencent.msdk.framework.tools;

public class MSDKThreadTool {
    public static String getThreadName(String name) {
        return "MSDK-" + name;
    }
}
