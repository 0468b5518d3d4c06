/*
 * The update check body: the apps to check, starting as an empty list.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class CheckUpdateRequest extends JceStruct {
    public java.util.ArrayList<AppInfoForUpdate> appInfos = new java.util.ArrayList<AppInfoForUpdate>();
}
