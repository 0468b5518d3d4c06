/*
 * A fieldless body; buildRequest derives its command from the class name.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class GetHotSdkUpdateRequest extends JceStruct {
}
