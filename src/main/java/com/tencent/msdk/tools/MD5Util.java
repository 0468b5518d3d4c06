/*
 * Hashes a file in 8 KB chunks and renders the 16-byte digest as 32 hex characters.
 */
package com.tencent.msdk.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
    /** The file's MD5 in lower-case hex, or null when it can't be read. */
    public static String encodeFile2HexStr(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x on a byte prints its unsigned value, so -1 becomes "ff" and never carries a
                // sign.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // A missing or unreadable file yields null instead of throwing.
            return null;
        }
    }
}
