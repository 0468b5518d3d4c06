package com.tencent.tmassistantbase.util;

import com.tencent.msdk.tools.MD5Util;

public class Md5Util {
    /** The file's MD5 in hex, or null when it can't be read. */
    public static String getFileMd5(String path) {
        return MD5Util.encodeFile2HexStr(path);
    }
}
