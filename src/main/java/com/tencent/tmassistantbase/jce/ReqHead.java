/*
 * The request header: the command name and the sender's SdkInfo.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class ReqHead extends JceStruct {
    public String cmd = "";
    public SdkInfo sdkInfo = new SdkInfo();
}
