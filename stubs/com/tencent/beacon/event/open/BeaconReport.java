// Stand-in for the analytics and device-id service, which can't be had here: it records the
// events it is given and issues a random device id pair when asked. qimeiReady false makes it
// answer nothing (null) until a test sets it again.
package com.tencent.beacon.event.open;

import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();
    public final List<String> events = new ArrayList<String>();
    public volatile boolean qimeiReady = true;
    private Qimei qimei;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public synchronized void report(String name, boolean success, Map<String, String> params) {
        events.add(name + " " + success + " " + params);
    }

    public synchronized Qimei getQimei() {
        if (!qimeiReady) {
            return null;
        }
        if (qimei == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            qimei = new Qimei(id.substring(0, 16), id);
        }
        return qimei;
    }

    public void getQimei(final IAsyncQimeiListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onQimeiDispatch(getQimei());
            }
        }).start();
    }
}
