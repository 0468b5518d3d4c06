/*
 * Observer of the collection flag; each registered observer receives every new value.
 */
package com.tencent.msdk.api;

public interface MSDKSensitiveInterface {
    void setCouldCollectSensitiveInfo(boolean status);

    void setSensitiveInfo(String status);
}
