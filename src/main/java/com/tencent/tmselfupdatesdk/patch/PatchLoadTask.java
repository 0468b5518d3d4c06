/*
 * Loads a patch off the main thread for PatchManager. It stores the PatchInfo into the manager
 * only when loading succeeds. It always clears the manager's loading flag, so a later
 * loadPatchFromFile call can try again.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.content.Context;

import com.tencent.tmassistantbase.common.SdkConfig;
import com.tencent.tmassistantbase.util.SdkLog;

class PatchLoadTask implements Runnable {
    final PatchManager manager;
    final PatchInfo patchInfo;
    final Context context;

    PatchLoadTask(PatchManager manager, PatchInfo patchInfo, Context context) {
        this.manager = manager;
        this.patchInfo = patchInfo;
        this.context = context;
    }

    @Override
    public void run() {
        this.patchInfo.loaderInfo = this.manager.loadPatch(this.context, this.patchInfo);
        if (this.patchInfo.loaderInfo != null) {
            this.manager.patchInfo = this.patchInfo;
            if (SdkConfig.debug) {
                SdkLog.d("PatchManager", "loadPatchFromFile in new thread succeed! mPatchInfo=" + this.manager.patchInfo);
            }
        }
        // Cleared even on failure; if it stayed set, every later loadPatchFromFile call would
        // return null at once.
        synchronized (this) {
            this.manager.loadingPatch = false;
        }
    }
}
