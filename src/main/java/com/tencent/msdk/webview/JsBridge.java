package com.tencent.msdk.webview;

import com.tencent.msdk.framework.MSDKEnv;

/**
 * A page's call to the SDK through prompt(): "msdkjs://" and the name of the call.
 */
public class JsBridge {
    private static final String SCHEME = "msdkjs://";

    public static boolean canResolved(String message) {
        return message != null && message.startsWith(SCHEME);
    }

    /** The call's result, or "" for a call the SDK does not know. */
    public static String parseMessage(String message) {
        MSDKEnv env = MSDKEnv.getInstance();
        switch (message.substring(SCHEME.length())) {
            case "getMSDKVersion":
                return env.getMSDKVersion();
            case "getAppVersion":
                return env.getAppVersion();
            case "getQimei":
                return env.getQimei();
            default:
                return "";
        }
    }
}
