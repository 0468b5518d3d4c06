/*
 * Lazily creates one shared AppConfig through double-checked locking on the class, with the
 * volatile field publishing the finished instance to other threads.
 */
package com.tencent.msdk.config;

public class AppConfig {
    private static volatile AppConfig instance;

    private String cachedValue = "";

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    public String getCachedValue() {
        return "";
    }
}
