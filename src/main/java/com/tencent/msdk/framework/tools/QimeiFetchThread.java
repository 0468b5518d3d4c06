/*
 * Background poller that reads the older-format QIMEI from BeaconReport once a second until it is
 * non-empty or MSDKBeaconUtil.sMatIdTimeOut milliseconds pass. On success it stores the value in
 * the shared MSDKBeaconUtil.mMatId, saves it under the same "matId" key that MatIdFetchThread
 * uses, and calls onSuccess; reaching the deadline calls onTimeout.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.qimei.Qimei;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.CommonUtil;

final class QimeiFetchThread extends Thread {
    final MSDKBeaconUtil.MatIdCallback callback;

    QimeiFetchThread(MSDKBeaconUtil.MatIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        setName(MSDKThreadTool.getThreadName("Beacon"));
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() < MSDKBeaconUtil.sMatIdTimeOut + startTime) {
            try {
                Qimei qimei = BeaconReport.getInstance().getQimei();
                // A null Qimei means no value is available yet, so the loop sleeps and tries
                // again.
                if (qimei != null) {
                    MSDKBeaconUtil.mMatId = qimei.getQimeiOld();
                    if (!CommonUtil.ckIsEmpty(MSDKBeaconUtil.mMatId)) {
                        MLog.i("Async Got QIMEI: " + MSDKBeaconUtil.mMatId);
                        SettingDBHelper.save("matId", MSDKBeaconUtil.mMatId);
                        this.callback.onSuccess(MSDKBeaconUtil.mMatId);
                        return;
                    }
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                MLog.e(e);
                return;
            } catch (Exception e) {
                MLog.e(e);
                return;
            }
        }
        MLog.w("Async Get QIMEI timeout(getQIMEI)!");
        this.callback.onTimeout();
    }
}
