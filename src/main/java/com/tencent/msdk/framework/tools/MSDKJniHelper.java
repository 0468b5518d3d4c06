/*
 * Exposes the build fingerprint through a static call.
 */
package com.tencent.msdk.framework.tools;

import android.os.Build;

public class MSDKJniHelper {
    /** The device's build fingerprint. */
    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }
}
