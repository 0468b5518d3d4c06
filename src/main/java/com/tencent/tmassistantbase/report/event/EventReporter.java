/*
 * Turns an array of strings into a positional map and passes it to Beacon's report with the event
 * name and success flag.
 */
package com.tencent.tmassistantbase.report.event;

import com.tencent.beacon.event.open.BeaconReport;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands events to the analytics service.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public void report(String event, String[] params) {
        report(event, true, params);
    }

    public void report(String event, boolean success, String[] params) {
        // Keys follow array order, so {"a","b"} becomes param0=a, param1=b; params must not be
        // null.
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (int i = 0; i < params.length; i++) {
            values.put("param" + i, params[i]);
        }
        BeaconReport.getInstance().report(event, success, values);
    }
}
