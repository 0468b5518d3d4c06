package com.tencent.tmselfupdatesdk.patch;

/**
 * A downloaded patch of the SDK: where it is, what it says it is, and how it went.
 */
public class PatchInfo {
    public String dexPath;
    public String optimizedDir;
    public String libraryPath;
    public String sdkName;
    public String versionName;
    public int versionCode;
    public int buildNo;
    public boolean hasException;
    public boolean rolledBack;
    public PatchLoaderInfo loaderInfo;

    @Override
    public String toString() {
        return "PatchInfo{" + sdkName + " " + versionName + " (" + versionCode + "-" + buildNo + ") " + dexPath + "}";
    }
}
