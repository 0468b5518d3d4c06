/*
 * Reports whether the device has a connected active network, answering false when GlobalContext
 * has no context yet, no connectivity service comes back, or no network is active.
 */
package com.tencent.tmassistantbase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.tmassistantbase.util.GlobalContext;

public class NetworkUtil {
    public static boolean isNetworkAvailable() {
        Context context = GlobalContext.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
