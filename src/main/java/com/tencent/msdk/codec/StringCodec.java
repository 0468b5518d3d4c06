/*
 * UTF-8 encoding in which null gives an empty array instead of throwing.
 */
package com.tencent.msdk.codec;

import java.nio.charset.StandardCharsets;

public class StringCodec {
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
