/*
 * One app's entry in a CheckUpdateRequest: package, installed version, type, flag and target
 * versions; strings start empty.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class AppInfoForUpdate extends JceStruct {
    public String packageName = "";
    public int versionCode;
    public String versionName = "";
    public int appType;
    public byte actionFlag;
    public int grayVersionCode;
    public int targetVersionCode;
    public int targetGrayVersionCode;
    public String cutEocdMd5 = "";
}
