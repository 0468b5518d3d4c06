/*
 * Result of an APK update check: update infos on success, a reason on failure.
 */
package com.tencent.tmselfupdatesdk.apkupdate;

import com.tencent.tmassistantbase.jce.AppUpdateInfo;

import java.util.ArrayList;

public interface ApkUpdateListener {
    void onCheckUpdateSucceed(ArrayList<AppUpdateInfo> appUpdateInfos);

    void onCheckUpdateFailed(String reason);
}
