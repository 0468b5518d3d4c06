package com.tencent.msdk.api.refactor;

/**
 * The way to the SDK's native core, once it is loaded.
 */
public class Router {
    private static final Router instance = new Router();
    private final UnifyMSDK unifyMSDK = new UnifyMSDK();
    private volatile boolean cppLoaded = false;

    public static Router getInstance() {
        return instance;
    }

    public boolean runCppCode() {
        return cppLoaded;
    }

    public void setCppLoaded(boolean loaded) {
        cppLoaded = loaded;
    }

    public UnifyMSDK getUnifyMSDK() {
        return unifyMSDK;
    }
}
