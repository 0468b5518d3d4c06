package com.tencent.msdk.framework.tools;

/**
 * The older name of MSDKBeaconUtil.
 */
public class MSDKMatIdUtil extends MSDKBeaconUtil {
}
