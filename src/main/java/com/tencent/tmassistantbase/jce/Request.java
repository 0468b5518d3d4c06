/*
 * The envelope: a header plus the serialized body struct's bytes.
 */
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class Request extends JceStruct {
    public ReqHead head = new ReqHead();
    public byte[] body;
}
