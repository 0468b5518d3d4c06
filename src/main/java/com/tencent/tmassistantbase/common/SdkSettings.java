/*
 * Keeps SDK string settings in the app's private "TMSDKSettings" preferences, fetched anew on
 * every call through GlobalContext, whose context must already be set.
 */
package com.tencent.tmassistantbase.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tmassistantbase.util.GlobalContext;

/**
 * The SDK's string settings, kept in the app's preferences.
 */
public class SdkSettings {
    /** The update server's URL; the shipped value names no machine that answers. */
    public static final String KEY_SERVER_URL = "key_server_url";
    private static final String DEFAULT_SERVER_URL = "https://selfupdate.golearn.invalid/";
    private static final SdkSettings instance = new SdkSettings();

    public static SdkSettings getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return GlobalContext.getInstance().getContext().getSharedPreferences("TMSDKSettings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        prefs().edit().putString(key, value).commit();
    }

    public String getServerUrl() {
        // Falls back to the built-in default until a value is stored under KEY_SERVER_URL.
        return getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }
}
