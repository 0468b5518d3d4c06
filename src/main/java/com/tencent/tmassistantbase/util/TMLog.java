/*
 * Another name for LogUtil; it adds no methods or state.
 */
package com.tencent.tmassistantbase.util;

public class TMLog extends LogUtil {
}
