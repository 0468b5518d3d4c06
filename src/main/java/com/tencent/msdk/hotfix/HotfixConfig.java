/*
 * Singleton store for hot-fix settings in the private "hotfix" SharedPreferences file. It tracks
 * the target patch library (version, name, MD5, rollback), the currently loaded library, a crash
 * counter and an enable flag. The constructor opens the preferences once from the application
 * context given by HotfixUtil. If that context is null, every getter returns its default and every
 * write is skipped. Writes use commit, so they block until the file is written.
 */
package com.tencent.msdk.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.msdk.h.soinfo.SoUpdateInfo;
import com.tencent.msdk.tools.Logger;

public class HotfixConfig {
   
    private static volatile HotfixConfig instance;

    private Context context;
    private SharedPreferences prefs;
    private static String TAG = "HFConfig";


    private HotfixConfig() {
        context = HotfixUtil.getApplication();
        // A null context leaves prefs null for the life of the singleton, because getInstance
        // never rebuilds it.
        if (context != null) {
            prefs = context.getSharedPreferences("hotfix", Context.MODE_PRIVATE);
        }
    }

    public static HotfixConfig getInstance() {
        if (instance == null) {
            synchronized (HotfixConfig.class) {
                if (instance == null) {
                    instance = new HotfixConfig();
                }
            }
        }
        return instance;
    }

    public void putInt(String key, int value) {
        // A null or empty key is ignored, just as a missing prefs is.
        if (prefs == null || TextUtils.isEmpty(key)) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getSoCrashCount() {
        // Defaults to 0 crashes when nothing has been stored.
        return getInt("hf_so_crash_after_load", 0);
    }

    public SoUpdateInfo getTargetSoInfo() {
        // The returned object is never null. Without prefs it keeps SoUpdateInfo's own defaults;
        // with prefs, missing keys give -1 for version and rollback and null for name and MD5.
        SoUpdateInfo info = new SoUpdateInfo();
        if (prefs != null) {
            int version = prefs.getInt("target_so_version", -1);
            int rollback = prefs.getInt("rollback", -1);
            String name = prefs.getString("target_so_name", null);
            String md5 = prefs.getString("target_so_md5", null);
            info.setSoVersion(version);
            info.setSoName(name);
            info.setSoMD5(md5);
            info.setRollback(rollback);
        }
        return info;
    }

    public int getHotfixEnabled() {
        // Defaults to 1 when the flag has never been set.
        return getInt("hf_enable_in_release", 1);
    }

    public void setSoCrashCount(int count) {
        putInt("hf_so_crash_after_load", count);
    }

    public String getString(String key, String defaultValue) {
        if (prefs == null || TextUtils.isEmpty(key)) return defaultValue;
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        if (prefs == null || TextUtils.isEmpty(key)) return defaultValue;
        return prefs.getInt(key, defaultValue);
    }

    public void saveTargetSoInfo(SoUpdateInfo info) {
        // A null info is ignored. All four target fields go into one editor and one commit, so
        // they are saved together.
        if (prefs == null || info == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("target_so_version", info.getSoVersion());
        editor.putString("target_so_md5", info.getSoMD5());
        editor.putString("target_so_name", info.getSoName());
        editor.putInt("rollback", info.getRollback());
        editor.commit();
    }

    public void saveCurrentSoInfo(int version, String md5, String msdk) {
        Logger.d(TAG, "<updateSPCurrentInfo>version:" + version + "md5:" + md5);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("current_so_version", version);
            editor.putString("current_so_md5", md5);
            editor.putString("msdk_version", msdk);
            editor.commit();
        }
    }

    public void setHotfixEnabled(int flag) {
        putInt("hf_enable_in_release", flag);
    }
}
