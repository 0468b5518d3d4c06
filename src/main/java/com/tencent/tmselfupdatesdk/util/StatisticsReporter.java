/*
 * Forwards an event, its success flag and its parameters unchanged to EventReporter.
 */
package com.tencent.tmselfupdatesdk.util;

import com.tencent.tmassistantbase.report.event.EventReporter;

public class StatisticsReporter {
    public static void report(String event, boolean success, String[] params) {
        EventReporter.getInstance().report(event, success, params);
    }
}
