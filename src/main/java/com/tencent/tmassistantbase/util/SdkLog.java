/*
 * LogUtil's static logging methods under another name, adding nothing of its own.
 */
package com.tencent.tmassistantbase.util;

public class SdkLog extends LogUtil {
}
