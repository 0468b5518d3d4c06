package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class GetHotSdkUpdateResponse extends JceStruct {
    /** The offered patch, or an empty URL when there is none. */
    public String patchUrl = "";
    public String patchMd5 = "";
}
