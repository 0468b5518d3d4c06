/*
 * Receives the download outcome for one patch library described by the target update info. On a
 * result, the downloaded file's MD5 is checked against the expected value. Only a match stores the
 * target info in config and resets the crash count.
 */
package com.tencent.msdk.hotfix;

import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.h.callback.DownloadCallback;
import com.tencent.msdk.h.soinfo.SoUpdateInfo;

class HotfixDownloadCallback implements DownloadCallback
{

    final SoUpdateInfo target;

    final SoLoader owner;

    HotfixDownloadCallback(SoLoader soLoader, SoUpdateInfo targetInfo) {
        this.owner = soLoader;
        this.target = targetInfo;
    }

    @Override
    public void onFinish()
    {
        MLog.i("<hotfix>downloadFailure");
    }

    @Override
    public void onResult(String filePath)
    {
        boolean isMD5Right = HotfixUtil.isFileMd5Match(filePath, target.getSoMD5());
        MLog.i("<hotfix>isMD5Right: " + isMD5Right);

        if (isMD5Right)
        {
            // 将更新包信息写入sp
            HotfixConfig.getInstance().saveTargetSoInfo(target);
            // 崩溃次数清零
            HotfixConfig.getInstance().setSoCrashCount(0);
            MLog.i("<hotfix>download success, isMD5Right, updateSPTargetInfo: " + target.toString());
        }

        // Runs whether or not the checksum matched, so the patch directory is trimmed after every
        // download result.
        HotfixUtil.cleanOldFiles();
    }
}
