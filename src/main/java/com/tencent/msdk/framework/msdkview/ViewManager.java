/*
 * The shared instance keeps one listener; setting a new one replaces it, and events sent while
 * none is set are dropped.
 */
package com.tencent.msdk.framework.msdkview;

/**
 * Hands the SDK views' events to the listener the game sets.
 */
public class ViewManager {
    public interface ViewEventListener {
        void onViewEvent(String viewName, String method, String params);
    }

    private static final ViewManager instance = new ViewManager();
    private volatile ViewEventListener listener;

    public static ViewManager getInstance() {
        return instance;
    }

    public void setViewEventListener(ViewEventListener listener) {
        this.listener = listener;
    }

    public void sendEvent(String viewName, String method, String params) {
        // The volatile field is read once, so another thread clearing it after the check cannot
        // cause a call on null.
        ViewEventListener l = listener;
        if (l != null) {
            l.onViewEvent(viewName, method, params);
        }
    }
}
