/*
 * Callbacks for a finished request, both tagged with the command id.
 */
package com.tencent.msdk.communicator;

public interface ResponseListener {
    void onSuccess(String response, int extra, int cmdId);

    void onFailure(String url, int result, int cmdId);
}
