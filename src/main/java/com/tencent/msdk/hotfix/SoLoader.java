/*
 * loadSo allows at most one successful load, tries an allowed patch before the bundled library,
 * then stores what it loaded in HotfixConfig and sends a description of it to
 * HotfixManager.checkHotfix. onCheckResult handles the service's answer: a rollback deletes the
 * patch and clears the target record, and a newer version starts a download. Each attempt appends
 * to loadLog, which is shown as a dialog outside release builds.
 */
package com.tencent.msdk.hotfix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.refactor.Router;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.framework.mlog.MLog;
import com.tencent.msdk.h.soinfo.SoInfo;
import com.tencent.msdk.h.soinfo.SoUpdateInfo;

import java.io.File;
import java.io.IOException;

/**
 * Loads the SDK's native core, libMSDKSystem, once: the hot-fix patch when one is recorded,
 * verified and allowed (through its copy in the patch folder), else the copy in the app's native
 * library folder; then starts the hot-fix check.
 */
public class SoLoader {
    private static final SoLoader instance = new SoLoader();
    /**
     * The patch is skipped once its recorded crash count reaches 3; a count of 2 still tries it.
     */
    private static final int MAX_SO_CRASH_COUNT = 3;

    final StringBuilder loadLog = new StringBuilder();
    /**
     * Set only after a successful load, so after a failed call a later call tries again.
     */
    private boolean loaded = false;

    public static SoLoader getInstance() {
        return instance;
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the loaded check and load twice.
     */
    public synchronized void loadSo() {
        if (loaded) {
            return;
        }
        Context ctx = HotfixUtil.getApplication();
        HotfixConfig config = HotfixConfig.getInstance();
        SoUpdateInfo target = config.getTargetSoInfo();
        String soPath = null;
        // Stays -1 when the bundled library is used; only a patch records its own version.
        int version = -1;
        if (HotfixUtil.isHotfixEnable(ctx) && config.getHotfixEnabled() == 1
                && config.getSoCrashCount() < MAX_SO_CRASH_COUNT && HotfixUtil.isSoExistLocal(target)) {
            // the patch is loaded through its copy, libMSDKSystem.so in the patch folder
            String patchPath = HotfixUtil.getSystemLibPath();
            // Both steps must succeed, and a failed copy skips the load; either failure falls
            // through to the bundled library below.
            if (copy(HotfixUtil.getPatchDir() + File.separator + target.getSoName(), patchPath) && load(patchPath)) {
                soPath = patchPath;
                version = target.getSoVersion();
            } else {
                // a patch that fails to load is not tried again at the next start
                new DeletePatchSoTask(this).run();
                config.saveTargetSoInfo(new SoUpdateInfo());
            }
        }
        if (soPath == null) {
            String systemPath;
            try {
                systemPath = HotfixUtil.getNativeLibPath(ctx);
            } catch (RuntimeException e) {
                // With no native library folder nothing can load, so the method returns with
                // loaded still false and no check sent.
                loadLog.append(HotfixUtil.getCurrentTimeString() + "<loadSoFile>no native library folder " + e);
                return;
            }
            if (!load(systemPath)) {
                return;
            }
            soPath = systemPath;
        }
        loaded = true;
        Router.getInstance().setCppLoaded(true);
        if (!HotfixUtil.isReleaseEnv(ctx)) {
            showLoadLog();
        }
        String msdkVersion = MSDKEnv.getInstance().getMSDKVersion();
        // The MD5 is taken from the file actually loaded, either the patch copy or the bundled
        // library.
        config.saveCurrentSoInfo(version, HotfixUtil.getFileMd5(soPath), msdkVersion);
        SoInfo current = new SoInfo();
        // The default MD5 always comes from the bundled library, even when a patch is loaded.
        current.setDefaultSoMD5(HotfixUtil.getSystemLibMd5(ctx));
        current.setSoMD5(HotfixUtil.getFileMd5(soPath));
        current.setSoABI(HotfixUtil.getSupportedAbis());
        current.setSoVersionCode(version);
        current.setSoName(msdkVersion);
        HotfixManager.checkHotfix(HotfixUtil.soInfoToJson(current));
    }

    private boolean copy(String from, String to) {
        try {
            HotfixUtil.copyFile(from, to);
            return true;
        } catch (IOException e) {
            loadLog.append(HotfixUtil.getCurrentTimeString() + "<loadSoFile>copy fail " + from + " " + e);
            return false;
        }
    }

    private boolean load(String path) {
        try {
            System.load(path);
            loadLog.append(HotfixUtil.getCurrentTimeString() + "<loadSoFile>loaded " + path);
            return true;
        } catch (Throwable e) {
            loadLog.append(HotfixUtil.getCurrentTimeString() + "<loadSoFile>load fail " + path + " " + e);
            MLog.w(e);
            return false;
        }
    }

    private void showLoadLog() {
        Activity activity = WeGame.getInstance().getActivity();
        // Without a live activity the dialog is skipped, though the text stays in loadLog.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle("libMSDKSystem").setMessage(loadLog.toString())
                    .setPositiveButton("OK", new DismissDialogListener(this)).show();
        }
    }

    /** The hot-fix service's answer to the check. */
    public void onCheckResult(String answer) {
        SoUpdateInfo info = HotfixUtil.parseSoInfo(answer);
        MLog.i("<hotfix>check result: " + info);
        HotfixConfig config = HotfixConfig.getInstance();
        // A rollback deletes only the file in the patch folder; a library already loaded stays in
        // this process.
        if (info.getRollback() == 1) {
            SoUpdateInfo target = config.getTargetSoInfo();
            // An empty name means no patch is recorded, so there is no file to delete.
            if (!TextUtils.isEmpty(target.getSoName())) {
                new File(HotfixUtil.getPatchDir(), target.getSoName()).delete();
            }
            config.saveTargetSoInfo(new SoUpdateInfo());
        } else if (info.getSoVersion() > config.getInt("current_so_version", -1)
                && !TextUtils.isEmpty(info.getSoName()) && !HotfixUtil.isSoExistLocal(info)) {
            // Only a strictly newer, named version that is not already present is downloaded; for
            // example, with a stored version of 2, an answer of 3 downloads and an answer of 2
            // does not.
            HotfixManager.downloadSo(info, new HotfixDownloadCallback(this, info));
        }
    }
}
