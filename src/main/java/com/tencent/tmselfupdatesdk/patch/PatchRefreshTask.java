/*
 * Wraps refreshPatchFromNetwork in a Runnable, with the manager and context fixed when the task is
 * made.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.content.Context;

final class PatchRefreshTask implements Runnable {
    final PatchManager manager;
    final Context context;

    PatchRefreshTask(PatchManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        manager.refreshPatchFromNetwork(context);
    }
}
