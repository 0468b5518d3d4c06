// Stand-in for the analytics and device-id service, which can't be had here: it records the
// events it is given.
package com.tencent.beacon.event.open;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();
    public final List<String> events = new ArrayList<String>();

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String name, boolean success, Map<String, String> params) {
        events.add(name + " " + success + " " + params);
    }
}
