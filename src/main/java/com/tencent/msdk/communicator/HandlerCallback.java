/*
 * Runs on the handler's thread and unpacks the response the worker stored under the key response.
 */
package com.tencent.msdk.communicator;

import android.os.Handler;
import android.os.Message;

/**
 * Turns the worker's messages (what is the cmdId) into the sender's callbacks.
 */
class HandlerCallback implements Handler.Callback {
    private final HttpRequestSender sender;

    HandlerCallback(HttpRequestSender sender) {
        this.sender = sender;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Without this class loader the Bundle could not rebuild the custom Parcelable when it is
        // read.
        msg.getData().setClassLoader(MHttpResponse.class.getClassLoader());
        MHttpResponse response = msg.getData().getParcelable("response");
        if (response.success) {
            sender.notifySuccess(msg.what, response.body, response.status);
        } else {
            sender.notifyFailure(msg.what, response.url, response.status);
        }
        // Returning true marks the message as handled.
        return true;
    }
}
