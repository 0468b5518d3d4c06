// Stand-in for the web pages' payment service (billing), which is not rebuilt here: nothing is
// ever paid, so it consumes no alert.
package com.tencent.msdk.pay;

public class H5Pay {
    public static final int UNPAID = 1;

    public static void init(Object webView) {
    }

    /** 0 would mean the alert was a payment and is consumed; this stand-in always answers unpaid. */
    public static int hook(String url, String message) {
        return UNPAID;
    }
}
