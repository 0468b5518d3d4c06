package com.tencent.tmassistantbase.util;

import com.tencent.tmassistantbase.common.SdkSettings;

/**
 * The gray (pre-release) version code installed for a package, 0 when none is recorded.
 */
public class GrayVersionHelper {
    private static final GrayVersionHelper instance = new GrayVersionHelper();

    public static GrayVersionHelper getInstance() {
        return instance;
    }

    public int getGrayVersionCode(String packageName) {
        try {
            return Integer.parseInt(SdkSettings.getInstance().getString("gray_version_" + packageName, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
