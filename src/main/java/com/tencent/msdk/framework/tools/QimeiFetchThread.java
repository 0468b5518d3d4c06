package com.tencent.msdk.framework.tools;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.qimei.Qimei;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.CommonUtil;

final class QimeiFetchThread extends Thread {
    final MSDKBeaconUtil.MatIdCallback callback;

    QimeiFetchThread(MSDKBeaconUtil.MatIdCallback callback2) {
        this.callback = callback2;
    }

    @Override
    public void run() {
        String threadName = "Beacon";
        setName(MSDKThreadTool.getThreadName(threadName));
        long tTime = System.currentTimeMillis();
        while (System.currentTimeMillis() < MSDKBeaconUtil.sMatIdTimeOut + tTime) {
            try {
                String str = "matId";
                String str2 = "Async Got QIMEI: ";

                Qimei qimei = BeaconReport.getInstance().getQimei();
                if (qimei != null) {
                    MSDKBeaconUtil.mMatId = qimei.getQimeiOld();
                    if (!CommonUtil.ckIsEmpty(MSDKBeaconUtil.mMatId)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(str2);
                        sb.append(MSDKBeaconUtil.mMatId);
                        MLog.i(sb.toString());
                        SettingDBHelper.save(str, MSDKBeaconUtil.mMatId);
                        this.callback.onSuccess(MSDKBeaconUtil.mMatId);
                        return;
                    }
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                MLog.e(e);
                return;
            } catch (Exception e2) {
                MLog.e(e2);
                return;
            }
        }
        MLog.w("Async Get QIMEI timeout(getQIMEI)!");
        this.callback.onTimeout();
    }
}
