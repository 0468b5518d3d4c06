package com.tencent.msdk.crypto;

public class StringCodec {
    /** Returns what it is given: the hidden strings stay as they are. */
    public static String decode(String text) {
        return text;
    }
}
