package com.tencent.tmassistantbase.util;

import android.content.Context;

/**
 * The application context the SDK works with, set once by its entry and read everywhere.
 */
public class GlobalContext {
    private static final GlobalContext INSTANCE = new GlobalContext();
    private volatile Context context;

    public static GlobalContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
