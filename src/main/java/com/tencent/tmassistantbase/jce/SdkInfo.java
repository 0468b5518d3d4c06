/*
 * Identifies the SDK by name, versionName, versionCode and builderNum.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class SdkInfo extends JceStruct {
    public String name = "";
    public String versionName = "";
    public int versionCode;
    public String builderNum = "";
}
