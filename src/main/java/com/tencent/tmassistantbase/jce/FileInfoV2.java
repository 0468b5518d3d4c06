/*
 * A file's digest and offset, built only through the two-value constructor.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class FileInfoV2 extends JceStruct {
    public String digest;
    public int offset;

    public FileInfoV2(String digest, int offset) {
        this.digest = digest;
        this.offset = offset;
    }
}
