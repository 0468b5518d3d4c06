package com.tencent.msdk.framework.tools;

import com.tencent.beacon.event.open.BeaconReport;

/**
 * Device ids (QIMEI and QIMEI36) from the analytics service.
 */
public class MSDKBeaconUtil {
    public static long sMatIdTimeOut = 10000;
    public static volatile String mMatId = "";
    public static volatile String qimei36 = "";

    public interface MatIdCallback {
        void onSuccess(String matId);

        void onTimeout();
    }

    /** Fetches the QIMEI in the background, keeping it in settings once issued. */
    public static void reqMatid(MatIdCallback callback) {
        new QimeiFetchThread(callback).start();
    }

    public static void getQimei36(MatIdCallback callback) {
        BeaconReport.getInstance().getQimei(new QimeiListener(callback));
    }
}
