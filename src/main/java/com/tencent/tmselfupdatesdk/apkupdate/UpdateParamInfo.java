package com.tencent.tmselfupdatesdk.apkupdate;

/**
 * One installed app to check for updates.
 */
public class UpdateParamInfo {
    public String packageName;
    public int actionFlag;
    public int targetVersionCode;
    public int targetGrayVersionCode;
}
