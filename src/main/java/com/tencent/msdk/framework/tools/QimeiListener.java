/*
 * Receives an asynchronous QIMEI result and passes on the new-format value: it is cached in
 * MSDKBeaconUtil.qimei36, saved under "qimei36" and given to onSuccess.
 */
package com.tencent.msdk.framework.tools;

import com.tencent.beacon.qimei.IAsyncQimeiListener;
import com.tencent.beacon.qimei.Qimei;
import com.tencent.msdk.framework.mlog.MLog;

final class QimeiListener implements IAsyncQimeiListener {
    final MSDKBeaconUtil.MatIdCallback callback;

    QimeiListener(MSDKBeaconUtil.MatIdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onQimeiDispatch(Qimei qimei) {
        MLog.i("qimei36 from onQimeiDispatch " + qimei);
        // A missing result still calls onSuccess, with null and without saving anything, so
        // callbacks must treat null as meaning no value.
        if (qimei == null || qimei.getQimeiNew() == null) {
            this.callback.onSuccess(null);
        } else {
            MSDKBeaconUtil.qimei36 = qimei.getQimeiNew();
            SettingDBHelper.save("qimei36", MSDKBeaconUtil.qimei36);
            this.callback.onSuccess(MSDKBeaconUtil.qimei36);
        }
    }
}
