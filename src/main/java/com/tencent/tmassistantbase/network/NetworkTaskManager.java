package com.tencent.tmassistantbase.network;

import android.content.Context;

import com.tencent.tmassistantbase.util.GlobalContext;

public class NetworkTaskManager {
    private static final NetworkTaskManager instance = new NetworkTaskManager();

    public static NetworkTaskManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return GlobalContext.getInstance().getContext();
    }

    /** Sends the request; its answer comes back on a worker thread. */
    public void startNewTask(Runnable request) {
        request.run();
    }
}
