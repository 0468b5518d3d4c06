/*
 * Outcome of a patch update request: the server response, or an error code.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;

public interface UpdateCallback {
    void onSuccess(GetHotSdkUpdateResponse response);

    void onFailed(int errorCode);
}
