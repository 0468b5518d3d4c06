/*
 * The reply envelope: a ret code and the serialized body bytes.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class Response extends JceStruct {
    public int ret;
    public byte[] body;
}
