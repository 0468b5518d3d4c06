/*
 * Reads the asset once, on the first lookup, into a shared Properties guarded by the class lock;
 * each getter supplies its own default.
 */
package com.tencent.msdk.config;

import android.content.Context;

import com.tencent.msdk.framework.mlog.MLog;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK configuration the app ships in assets/msdkconfig.ini, read once.
 */
public class ConfigManager {
    private static Properties config;

    private static synchronized String get(Context ctx, String key, String defaultValue) {
        if (config == null) {
            config = new Properties();
            try (InputStream in = ctx.getAssets().open("msdkconfig.ini")) {
                config.load(in);
            } catch (Exception e) {
                // A missing or unreadable file is logged and leaves an empty table, so every
                // lookup returns its default and the file is not read again.
                MLog.e(e);
            }
        }
        return config.getProperty(key, defaultValue).trim();
    }

    public static String getMSDKEnv(Context ctx) {
        return get(ctx, "MSDK_ENV", "release");
    }

    public static boolean isHotfixEnable(Context ctx) {
        // parseBoolean accepts only true, in any case; anything else gives false.
        return Boolean.parseBoolean(get(ctx, "MSDK_HOTFIX_ENABLE", "false"));
    }

    public static String getHotfixUrl(Context ctx) {
        return get(ctx, "MSDK_HOTFIX_URL", "");
    }

    public static String getApiDomain(Context ctx) {
        return get(ctx, "MSDK_API_DOMAIN", "");
    }
}
