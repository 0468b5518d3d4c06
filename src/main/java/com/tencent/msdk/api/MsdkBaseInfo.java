package com.tencent.msdk.api;

/**
 * What the game says of itself; empty values fall back to the manifest.
 */
public class MsdkBaseInfo {
    public String appVersionName = "";
    public int appVersionCode = -1;
}
