/*
 * Keeps one process-wide consent flag, false until set, and pushes each change to every registered
 * observer.
 */
package com.tencent.msdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Whether the game allows sensitive information to be collected; observers are told of changes.
 */
public class MSDKSensitive {
    /**
     * Copy-on-write lets observers register during a notification without disturbing it.
     */
    private static final List<MSDKSensitiveInterface> observers = new CopyOnWriteArrayList<MSDKSensitiveInterface>();
    private static volatile boolean couldCollect = false;

    public static void RegistSensitiveObserver(MSDKSensitiveInterface observer) {
        observers.add(observer);
    }

    public static boolean getCouldCollectSensitiveInfo() {
        return couldCollect;
    }

    public static void setCouldCollectSensitiveInfo(boolean status) {
        // The flag is set before observers run, so an observer that reads it back sees the new
        // value.
        couldCollect = status;
        for (MSDKSensitiveInterface observer : observers) {
            observer.setCouldCollectSensitiveInfo(status);
        }
    }
}
