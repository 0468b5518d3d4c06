package com.tencent.msdk.framework.tools;

import com.tencent.beacon.event.UserAction;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.tools.CommonUtil;

final class MatIdFetchThread extends Thread {
    final MSDKMatIdUtil.MatIdCallback callback;

    MatIdFetchThread(MSDKMatIdUtil.MatIdCallback callback2) {
        this.callback = callback2;
    }

    @Override
    public void run() {
        String str = "Mat";
        setName(MSDKThreadTool.getThreadName(str));
        long tTime = System.currentTimeMillis();
        while (System.currentTimeMillis() < MSDKMatIdUtil.sMatIdTimeOut + tTime) {
            try {
                MSDKMatIdUtil.mMatId = UserAction.getQIMEI();
                if (!CommonUtil.ckIsEmpty(MSDKMatIdUtil.mMatId)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Got reqMatid: ");
                    sb.append(MSDKMatIdUtil.mMatId);
                    MLog.i(sb.toString());
                    SettingDBHelper.save("matId", MSDKMatIdUtil.mMatId);
                    this.callback.onSuccess(MSDKMatIdUtil.mMatId);
                    return;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
        }
        MLog.e("reqMatid matid timeout!");
        this.callback.onTimeout();
    }
}
