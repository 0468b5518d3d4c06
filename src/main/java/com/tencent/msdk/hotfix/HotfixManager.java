/*
 * Entry points for hot-fixing the native library. checkHotfix passes the current library info to
 * the native layer, and downloadSo builds the patch file path inside HotfixUtil's patch directory
 * and queues a HotfixDownloader on a shared executor.
 */
package com.tencent.msdk.hotfix;

import android.text.TextUtils;

import com.tencent.msdk.api.refactor.Router;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.h.callback.DownloadCallback;
import com.tencent.msdk.h.soinfo.SoUpdateInfo;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * so补丁热更新管理类
 */
public class HotfixManager {
    /**
     * A single worker thread runs the downloads one at a time, in the order they were submitted.
     */
    static ExecutorService  executor = Executors.newSingleThreadExecutor();

    public static void checkHotfix(String currentInfo) {
        MLog.i("<hotfix>jCurrentSoInfo:" + currentInfo);
        if (TextUtils.isEmpty(currentInfo)) return;
        // The check is passed on only when Router reports that native code is running; otherwise
        // nothing happens.
        if (Router.getInstance().runCppCode()) {
            Router.getInstance().getUnifyMSDK().WGCheckHotfix(currentInfo);
        }
    }

    public static void downloadSo(SoUpdateInfo info, DownloadCallback downloadCallback) {
        MLog.i("<hotfix>downloadSo begin");
        if (info == null) return;
        String soName = info.getSoName();

        String dir = HotfixUtil.getPatchDir();
        String filePath = dir + File.separator + soName;

        File patchDir = new File(dir);
        // Rejects a name that resolves outside the patch directory, such as "../lib.so", before
        // any directory is created or download queued.
        if (!isInsideDir(patchDir, new File(filePath))) {
            MLog.w("<hotfix>so name not inside patch dir:" + soName);
            return;
        }
        if (!patchDir.exists()) {
            patchDir.mkdirs();
        }

        HotfixDownloader downloader = new HotfixDownloader(info,filePath,downloadCallback);
      executor.execute(downloader);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/patch2/x.so" from counting as
            // inside "/data/patch".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            MLog.e(e);
            return false;
        }
    }
}
