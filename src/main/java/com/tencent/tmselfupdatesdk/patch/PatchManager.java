/*
 * Singleton that decides which downloaded SDK patch, if any, the host should use, and keeps that
 * choice current. getPatchInfo is the entry point: it stores the Context that every path and
 * preference helper needs. It then loads a local patch.dex whose MD5 matches the value kept in
 * preferences, and drops patches marked failed or rolled back. It starts a background refresh when
 * the network is up and the daily and ten-minute limits allow it. loadPatch builds a
 * DexClassLoader and reads version details from the patch's entry class by reflection. Request
 * counts, dates and the expected MD5 live in the TMSDKPrefer preferences, while failed versions
 * are listed in SdkSettings.
 */
package com.tencent.tmselfupdatesdk.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.common.SdkConfig;
import com.tencent.tmassistantbase.common.SdkSettings;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.network.NetworkUtil;
import com.tencent.tmassistantbase.util.ContextHolder;
import com.tencent.tmassistantbase.util.Md5Util;
import com.tencent.tmassistantbase.util.SdkLog;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.util.ReflectionHelper;
import com.tencent.tmselfupdatesdk.util.StatisticsReporter;
import lib.common.io.file.util.FileUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PatchManager {
    private static PatchManager instance = null;
    /**
     * Cap on refresh requests per calendar day: 3 normally, 100000 in debug builds.
     */
    private static final int maxDailyRequests = (SdkConfig.debug ? 100000 : 3);
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own copy; getToday uses it to
     * build the day key.
     */
    public static ThreadLocal<SimpleDateFormat> dateFormat = new DateFormatThreadLocal();
    /**
     * Active patch, set only after a successful load; null means the built-in SDK is in use.
     */
    PatchInfo patchInfo;
    private HotSdkUpdateEngine updateEngine;
    GetHotSdkUpdateResponse hotSdkResponse;
    Context context;
    /**
     * Stops two loads of patch.dex running at once: loadPatchFromFile sets it, and whichever path
     * finishes the load clears it. It is volatile so the worker thread's write is seen by other
     * threads.
     */
    volatile boolean loadingPatch = false;
    private UpdateCallback responseCallback = new PatchUpdateCallback(this);
    IDownloadStateListener downloadListener = new DownloadStateHandler(this);
    private String patchUrl = "http://cdn.example/sdk/patch.zip";

    private PatchManager() {
    }

    public static synchronized PatchManager getInstance() {
        if (instance == null) {
            instance = new PatchManager();
        }
        return instance;
    }

    /**
     * context is null until getPatchInfo sets it, so this and every path or preference helper
     * throws NullPointerException if called earlier.
     */
    public String getPatchDir() {
        return context.getDir("tmsdkpatch", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Returns null whenever no usable patch is ready, including when a main-thread call handed the
     * load to a background thread; a later call then returns the patch that thread stored.
     */
    public PatchInfo getPatchInfo(Context context) {
        if (SdkConfig.debug) {
            SdkLog.d("PatchManager", "PatchManager >> getPatchInfo called..");
        }
        if (context == null) {
            return null;
        }
        this.context = context;
        ContextHolder.getInstance().setContext(this.context);
        // Reads from disk only while no patch is in memory, so a loaded patch is not loaded a
        // second time.
        if (patchFileExists() && this.patchInfo == null) {
            if (SdkConfig.debug) {
                SdkLog.d("PatchManager", "更新包已存在，加载本地包. path:" + getPatchFilePath());
            }
            this.patchInfo = loadPatchFromFile(context);
        }
        if (this.patchInfo == null || this.patchInfo.hasException || this.patchInfo.rolledBack) {
            if (this.patchInfo == null) {
                if (SdkConfig.debug) {
                    SdkLog.d("PatchManager", "更新包信息为空，返回null.");
                }
            } else if (this.patchInfo.hasException) {
                if (SdkConfig.debug) {
                    SdkLog.d("PatchManager", "更新包信息不为空，但发生过异常，返回null.");
                }
            } else if (SdkConfig.debug) {
                SdkLog.d("PatchManager", "更新包信息不为空，但已被回滚，返回null.");
            }
            this.patchInfo = null;
        }
        // The refresh runs even right after a patch was loaded, so a newer version can still be
        // fetched.
        if (shouldRequestPatch()) {
            new Thread(new PatchRefreshTask(this, context)).start();
        }
        if (SdkConfig.debug) {
            SdkLog.d("PatchManager", "PatchManager >> getPatchInfo return " + this.patchInfo);
        }
        Log.i("PatchManager", "当前使用的SDK版本号【" + (this.patchInfo != null ? Integer.valueOf(this.patchInfo.versionCode) : Integer.valueOf(3071)) + "】, BuildNo:" + (this.patchInfo != null ? Integer.valueOf(this.patchInfo.buildNo) : "2021"));
        return this.patchInfo;
    }

    /**
     * Limits apply only when the stored request day equals today. In that case a request is
     * refused within 600000 ms (10 minutes) of the last success, or once today's count reaches
     * maxDailyRequests. On a new day both checks are skipped. Example, non-debug: 3 requests today
     * with the last success 20 minutes ago gives false; the next day it gives true.
     */
    private boolean shouldRequestPatch() {
        if (!NetworkUtil.isNetworkAvailable()) {
            if (SdkConfig.debug) {
                SdkLog.e("PatchManager", "不满足拉取更新条件，没有网络.");
            }
            return false;
        } else if (getStringPref("key_last_request_patch_day", "").equals(getToday())) {
            int todayRequestTimes = getIntPref("key_today_request_patch_times", 0);
            long lastSuccessTime = getLongPref("key_last_request_patch_success_time", 0);
            // With no recorded success the default 0 makes the gap huge, so this check passes.
            if (System.currentTimeMillis() - lastSuccessTime <= 600000) {
                if (SdkConfig.debug) {
                    SdkLog.e("PatchManager", "不满足拉取更新条件，距离上一次拉取成功间隔不到：10分钟. 当前时间间隔：" + (((System.currentTimeMillis() - lastSuccessTime) / 1000) / 60) + "分钟");
                }
                return false;
            } else if (todayRequestTimes >= maxDailyRequests) {
                if (SdkConfig.debug) {
                    SdkLog.e("PatchManager", "不满足拉取更新条件，当天已拉取次数：" + todayRequestTimes + ". " + "当天最大可拉取次数：" + maxDailyRequests);
                }
                return false;
            }
        }
        return true;
    }

    public static String getToday() {
        return dateFormat.get().format(new Date());
    }

    private boolean patchFileExists() {
        return new File(getPatchFilePath()).exists();
    }

    public String getPatchFilePath() {
        return context.getDir("tmsdkpatch", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "patch.dex";
    }

    /**
     * The parent is the app loader's parent rather than the app loader itself, so classes in the
     * patch come from the patch dex and not from the host app's copies of the same names.
     */
    PatchLoaderInfo loadPatch(Context context, PatchInfo patchInfo) {
        long startTime = System.currentTimeMillis();
        if (SdkConfig.debug) {
            SdkLog.d("PatchManager", "loadPatch start.. context=" + context + ". patchInfo=" + patchInfo);
        }
        ClassLoader classLoader = context.getApplicationContext().getClassLoader();
        try {
            File file = new File(patchInfo.optimizedDir);
            // DexClassLoader writes its optimized output here, so the directory must exist before
            // the loader is built.
            if (!(file.exists() && file.isDirectory())) {
                file.mkdirs();
            }
            PatchLoaderInfo patchLoaderInfo = new PatchLoaderInfo();
            patchLoaderInfo.classLoader = new DexClassLoader(patchInfo.dexPath, patchInfo.optimizedDir, patchInfo.libraryPath, classLoader.getParent());
            patchLoaderInfo.entryClass = patchLoaderInfo.classLoader.loadClass("com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl");
            if (SdkConfig.debug) {
                SdkLog.d("PatchManager", "patchLoaderInfo.entryClass=" + patchLoaderInfo.entryClass);
            }
            if (SdkConfig.debug) {
                SdkLog.d("PatchManager", "patchLoaderInfo.entryClass.getInstance=" + ReflectionHelper.on(patchLoaderInfo.entryClass).call("get").get());
            }
            // Each value is read through the entry class's static get() and then an instance
            // getter; a non-Integer result throws ClassCastException, which lands in the catch.
            patchInfo.sdkName = (String) ReflectionHelper.on(patchLoaderInfo.entryClass).call("get").call("getSDKName").get();
            patchInfo.versionName = (String) ReflectionHelper.on(patchLoaderInfo.entryClass).call("get").call("getSDKVersionName").get();
            patchInfo.versionCode = ((Integer) ReflectionHelper.on(patchLoaderInfo.entryClass).call("get").call("getSDKVersionCode").get()).intValue();
            patchInfo.buildNo = ((Integer) ReflectionHelper.on(patchLoaderInfo.entryClass).call("get").call("getSDKBuildNo").get()).intValue();
            Log.e("PatchManager", "load success.. context=" + context + ". cost time:" + (System.currentTimeMillis() - startTime) + "ms. info=" + patchInfo);
            StatisticsReporter.report("loadPatchSuccess", true, new String[]{buildVersionKey(patchInfo.versionCode, patchInfo.buildNo)});
            return patchLoaderInfo;
        } catch (Throwable e) {
            Log.e("PatchManager", "load exception.. context=" + context + ". info=" + patchInfo);
            FileUtil.deleteFile(patchInfo.dexPath);
            StatisticsReporter.report("loadPatchException", true, new String[]{buildVersionKey(patchInfo.versionCode, patchInfo.buildNo)});
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Flags the patch so getPatchInfo and sendUpdateRequest treat it as absent, records its
     * version key and deletes its dex file.
     */
    public void markPatchFailed(PatchInfo patchInfo) {
        patchInfo.hasException = true;
        recordExceptionVersion(patchInfo.versionCode, patchInfo.buildNo);
        FileUtil.deleteFile(patchInfo.dexPath);
    }

    /**
     * Appends the key to a '|'-separated list; for example "5-10" plus (6, 11) becomes
     * "5-10|6-11". A key already listed is skipped, so the report is sent only the first time.
     */
    private void recordExceptionVersion(int versionCode, int buildNo) {
        List<String> exceptionVersions = getExceptionVersions();
        String buildVersionKey = buildVersionKey(versionCode, buildNo);
        if (!exceptionVersions.contains(buildVersionKey)) {
            String savedVersions = SdkSettings.getInstance().getString("key_exception_hot_sdk_versions", "");
            if (!TextUtils.isEmpty(savedVersions)) {
                SdkSettings.getInstance().putString("key_exception_hot_sdk_versions", savedVersions + "|" + buildVersionKey);
            } else {
                SdkSettings.getInstance().putString("key_exception_hot_sdk_versions", buildVersionKey);
            }
            StatisticsReporter.report("runPatchException", true, new String[]{buildVersionKey});
        }
    }

    /**
     * Starts a PatchCheckTask thread only when the value stored under this version's key differs
     * from today's date; this method never writes that value itself.
     */
    public void reportPatchOnce(PatchInfo patchInfo, String from) {
        String today = getToday();
        if (!today.equals(SdkSettings.getInstance().getString(buildVersionKey(patchInfo.versionCode, patchInfo.buildNo), ""))) {
            new Thread(new PatchCheckTask(this, today, patchInfo, from)).start();
        }
    }

    /**
     * Counts the request before sending it: on the same day the count goes up by one, and on a new
     * day it resets to 1. Example: a count of 2 today becomes 3, which reaches the non-debug
     * limit, so shouldRequestPatch refuses further requests today.
     */
    final void refreshPatchFromNetwork(Context context) {
        if (SdkConfig.debug) {
            SdkLog.d("PatchManager", "refreshPatchFromNetwork. 拉取更新包信息..");
        }
        if (getStringPref("key_last_request_patch_day", "").equals(getToday())) {
            saveIntPref("key_today_request_patch_times", getIntPref("key_today_request_patch_times", 0) + 1);
        } else {
            saveStringPref("key_last_request_patch_day", getToday());
            saveIntPref("key_today_request_patch_times", 1);
        }
        // Built once and reused, always with the same response callback.
        if (this.updateEngine == null) {
            this.updateEngine = new HotSdkUpdateEngine();
            this.updateEngine.setListener(this.responseCallback);
        }
        this.updateEngine.sendUpdateRequest(this.patchInfo);
    }

    /**
     * Loads patch.dex only if its MD5 matches the one stored under key_patch_md5. Off the main
     * thread it loads right away and returns the result; on the main thread it hands the load to
     * PatchLoadTask and returns null at once. Every exit clears loadingPatch except that hand-off,
     * which leaves the clearing to the task.
     */
    final PatchInfo loadPatchFromFile(Context context) {
        if (SdkConfig.debug) {
            SdkLog.d("PatchManager", "loadPatchFromFile..");
        }
        // Checking and setting the flag under one lock stops two callers from both starting a
        // load.
        synchronized (this) {
            if (this.loadingPatch) {
                if (SdkConfig.debug) {
                    SdkLog.e("PatchManager", "更新包已在加载中.. 暂时返回null");
                }
                return null;
            }
            this.loadingPatch = true;
        }
        PatchInfo patchInfo = new PatchInfo();
        patchInfo.dexPath = getPatchFilePath();
        String localMd5 = Md5Util.getFileMd5(patchInfo.dexPath);
        String serverMd5 = getStringPref("key_patch_md5", "");
        if (SdkConfig.debug) {
            SdkLog.d("PatchManager", "localMD5=" + localMd5 + "\nserverMd5=" + serverMd5);
        }
        // equalsIgnoreCase accepts the two digests even when their hex letters differ in case.
        if (serverMd5.equalsIgnoreCase(localMd5)) {
            patchInfo.optimizedDir = context.getDir("tmsdkpatch", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "oat";
            // Loading involves disk work, so it is kept off the main thread.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                patchInfo.loaderInfo = loadPatch(context, patchInfo);
                if (patchInfo.loaderInfo != null) {
                    this.patchInfo = patchInfo;
                    synchronized (this) {
                        this.loadingPatch = false;
                    }
                    if (SdkConfig.debug) {
                        SdkLog.d("PatchManager", "loadPatchFromFile. succeed! mPatchInfo=" + this.patchInfo);
                    }
                    return this.patchInfo;
                }
                synchronized (this) {
                    this.loadingPatch = false;
                }
                return null;
            }
            if (SdkConfig.debug) {
                SdkLog.d("PatchManager", "current is main thread. load patch in a new thread..");
            }
            new Thread(new PatchLoadTask(this, patchInfo, context)).start();
            return null;
        }
        if (SdkConfig.debug) {
            SdkLog.e("PatchManager", "更新包MD5与服务器下发的MD5不匹配，删除本地包，返回空.");
        }
        // A file that fails the check is deleted, and both digests are reported.
        FileUtil.deleteFile(patchInfo.dexPath);
        synchronized (this) {
            this.loadingPatch = false;
        }
        StatisticsReporter.report("loadPatchFailWrongMd5", true, new String[]{localMd5, serverMd5});
        return null;
    }

    /**
     * Arrays.asList returns a fixed-size list; an empty setting splits into a single empty entry.
     */
    final List<String> getExceptionVersions() {
        // Entries are separated by a literal '|'
        return Arrays.asList(SdkSettings.getInstance().getString("key_exception_hot_sdk_versions", "").split("\\|"));
    }

    /**
     * For example, versionCode 12 and buildNo 5 give "12-5". The same key is used in the exception
     * list and as the SdkSettings key in reportPatchOnce.
     */
    String buildVersionKey(int versionCode, int buildNo) {
        return versionCode + "-" + buildNo;
    }

    /**
     * All preference helpers use the TMSDKPrefer file through context; writes use commit, which
     * blocks until the value is saved.
     */
    void saveStringPref(String key, String value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    private void saveIntPref(String key, int value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    void saveLongPref(String key, long value) {
        SharedPreferences.Editor edit = this.context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE).edit();
        edit.putLong(key, value);
        edit.commit();
    }

    private String getStringPref(String key, String defaultValue) {
        return this.context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    private int getIntPref(String key, int defaultValue) {
        return this.context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    private long getLongPref(String key, long defaultValue) {
        return this.context.getSharedPreferences("TMSDKPrefer", Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
