// Stand-in for a sign-in service's SDK, which is not rebuilt here: it keeps the permission flag and
// reads the launch parameters from the intent's URI.
package com.tencent.tauth;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static volatile boolean permissionGranted = false;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Map<String, String> parseMiniParameters(Intent intent) {
        Map<String, String> params = new HashMap<String, String>();
        Uri data = intent == null ? null : intent.getData();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        }
        return params;
    }
}
