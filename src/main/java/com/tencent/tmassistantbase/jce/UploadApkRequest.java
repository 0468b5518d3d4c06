/*
 * A body listing ApkFileInfo entries, starting as an empty list.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class UploadApkRequest extends JceStruct {
    public java.util.ArrayList<ApkFileInfo> apkFileInfos = new java.util.ArrayList<ApkFileInfo>();
}
