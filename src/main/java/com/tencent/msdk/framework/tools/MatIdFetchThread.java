/*
 * Background poller that asks UserAction for a QIMEI once a second until one arrives or
 * sMatIdTimeOut milliseconds pass. A value that is found is written to the shared
 * MSDKMatIdUtil.mMatId, saved under "matId" and passed to onSuccess; running out of time calls
 * onTimeout instead.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.CommonUtil;

final class MatIdFetchThread extends Thread {
    final MSDKMatIdUtil.MatIdCallback callback;

    MatIdFetchThread(MSDKMatIdUtil.MatIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        setName(MSDKThreadTool.getThreadName("Mat"));
        long startTime = System.currentTimeMillis();
        while (System.currentTimeMillis() < MSDKMatIdUtil.sMatIdTimeOut + startTime) {
            try {
                // mMatId is overwritten on every poll, so other readers may see an empty value
                // while polling continues.
                MSDKMatIdUtil.mMatId = UserAction.getQIMEI();
                if (!CommonUtil.ckIsEmpty(MSDKMatIdUtil.mMatId)) {
                    MLog.i("Got reqMatid: " + MSDKMatIdUtil.mMatId);
                    SettingDBHelper.save("matId", MSDKMatIdUtil.mMatId);
                    this.callback.onSuccess(MSDKMatIdUtil.mMatId);
                    return;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        MLog.e("reqMatid matid timeout!");
        this.callback.onTimeout();
    }
}
