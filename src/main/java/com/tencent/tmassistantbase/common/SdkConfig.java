/*
 * A single global debug switch, off unless set at runtime.
 */
package com.tencent.tmassistantbase.common;

public class SdkConfig {
    public static boolean debug = false;
}
