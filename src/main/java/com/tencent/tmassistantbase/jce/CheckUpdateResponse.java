/*
 * The update check answer: one AppUpdateInfo per app, empty by default.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class CheckUpdateResponse extends JceStruct {
    public java.util.ArrayList<AppUpdateInfo> appUpdateInfos = new java.util.ArrayList<AppUpdateInfo>();
}
