/*
 * Reports a patch as in use under its version key and the given source, then stores today under
 * the same key in SdkSettings, so the key holds the day of the latest report.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.common.SdkSettings;
import com.tencent.tmselfupdatesdk.util.StatisticsReporter;

/** Reports a loaded patch, once a day. */
final class PatchCheckTask implements Runnable {
    final PatchManager manager;
    final String today;
    final PatchInfo patchInfo;
    final String from;

    PatchCheckTask(PatchManager manager, String today, PatchInfo patchInfo, String from) {
        this.manager = manager;
        this.today = today;
        this.patchInfo = patchInfo;
        this.from = from;
    }

    @Override
    public void run() {
        String key = manager.buildVersionKey(patchInfo.versionCode, patchInfo.buildNo);
        StatisticsReporter.report("patchInUse", true, new String[]{key, from});
        // Keyed by version and build, so each build of a patch keeps its own date.
        SdkSettings.getInstance().putString(key, today);
    }
}
