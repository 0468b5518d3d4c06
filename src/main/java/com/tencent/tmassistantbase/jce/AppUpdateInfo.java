package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class AppUpdateInfo extends JceStruct {
    public String packageName = "";
    public long apkId;
    public int versionCode;
    /** The server asks for this app's apk details. */
    public boolean needUpload;
}
