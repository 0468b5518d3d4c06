/*
 * A struct describing one apk: package, id, local version, manifest MD5, and per-file CRC32 and
 * digest maps, which start null.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class ApkFileInfo extends JceStruct {
    public String packageName = "";
    public long apkId;
    public String localVersionName = "";
    public int localVersionCode;
    public String manifestMd5 = "";
    public java.util.Map<String, String> fileCRC32;
    public java.util.Map<String, FileInfoV2> fileInfos;
}
