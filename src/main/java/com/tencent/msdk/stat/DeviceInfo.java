/*
 * Snapshots device and app facts when constructed; the Build values and default locale come from
 * the system, and screen size, density and package come from the given activity.
 */
package com.tencent.msdk.stat;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device facts, read from the game's activity.
 */
public class DeviceInfo {
    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final String osVersion = Build.VERSION.RELEASE;
    public final int apiLevel = Build.VERSION.SDK_INT;
    public final String language = Locale.getDefault().toString();
    public final int screenWidth;
    public final int screenHeight;
    public final int densityDpi;
    public final String packageName;

    public DeviceInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels are for the current orientation, so width and height swap between instances made
        // in portrait and in landscape.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        densityDpi = metrics.densityDpi;
        packageName = activity.getPackageName();
    }
}
