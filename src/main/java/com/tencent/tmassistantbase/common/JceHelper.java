package com.tencent.tmassistantbase.common;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;

public class JceHelper {
    /** A request carrying body, named after its struct ("GetHotSdkUpdateRequest" is "GetHotSdkUpdate"). */
    public static Request buildRequest(JceStruct body) {
        Request request = new Request();
        request.head.cmd = body.getClass().getSimpleName().replaceFirst("Request$", "");
        request.body = body.toByteArray();
        return request;
    }

    public static byte[] packRequest(Request request) {
        return request.toByteArray();
    }

    public static Response unpackResponse(byte[] data) {
        return JceStruct.fromByteArray(data, Response.class);
    }

    /** The struct in body, or null on bad bytes. */
    public static JceStruct unpackBody(byte[] body, Class<? extends JceStruct> type) {
        return JceStruct.fromByteArray(body, type);
    }
}
