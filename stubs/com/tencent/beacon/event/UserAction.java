// Stand-in for the analytics and device-id service, which can't be had here: it records what it
// is given, accepts events only for registered tunnels, and hands out the service's device id when asked.
package com.tencent.beacon.event;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.qimei.Qimei;
import com.tencent.beacon.upload.TunnelInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UserAction {
    public static final List<String> calls = new CopyOnWriteArrayList<String>();
    private static final List<String> tunnels = new CopyOnWriteArrayList<String>();

    public static void registerTunnel(TunnelInfo info) {
        calls.add("registerTunnel " + info.appKey);
        tunnels.add(info.appKey);
    }

    public static void setLogAble(boolean isReleaseUrl, boolean isLogable) {
        calls.add("setLogAble " + isReleaseUrl + " " + isLogable);
    }

    public static Boolean onUserActionToTunnel(String eventName, String appKey, boolean success, long frontTime,
            long backTime, Map<String, String> params, boolean ignoreMaxLimit, boolean isSDK) {
        calls.add("onUserActionToTunnel " + eventName + " " + appKey + " " + params);
        return tunnels.contains(appKey);
    }

    public static String getQIMEI() {
        Qimei qimei = BeaconReport.getInstance().getQimei();
        return qimei == null ? "" : qimei.getQimeiOld();
    }
}
