/*
 * A lazily created singleton that the game's activity registers with at start. It keeps that
 * activity for getActivity and passes function reports through to a report singleton.
 */
package com.tencent.msdk;

import android.app.Activity;

import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.msdk.framework.MSDKEnv;
import com.tencent.msdk.tester.PluginTester;

import java.util.Map;

/**
 * The SDK's entry: the game's activity hands itself in at start.
 */
public class WeGame {
    private static volatile WeGame instance;
    private Activity activity;

    public static WeGame getInstance() {
        if (instance == null) {
            synchronized (WeGame.class) {
                if (instance == null) {
                    instance = new WeGame();
                }
            }
        }
        return instance;
    }

    /**
     * The order matters: the environment gets the activity and the application before native
     * libraries load and before the plugin load is scheduled.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
        MSDKEnv env = MSDKEnv.getInstance();
        env.currentActivity = activity;
        env.application = activity.getApplication();
        MSDKEnv.tryLoadSo();
        new PluginTester(activity).scheduleLoad();
    }

    public Activity getActivity() {
        return activity;
    }

    public void reportFunction(boolean success, String name, Map<String, String> params) {
        // Passes the same arguments, with name and success swapped into the reporter's order.
        BeaconReport.getInstance().report(name, success, params);
    }
}
