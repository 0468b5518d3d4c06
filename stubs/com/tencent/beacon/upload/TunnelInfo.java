// Stand-in for the analytics service's tunnel description (see com.tencent.beacon.event.UserAction).
package com.tencent.beacon.upload;

public class TunnelInfo {
    public final String appKey;
    public final String version;
    public final String channel;

    public TunnelInfo(String appKey, String version, String channel) {
        this.appKey = appKey;
        this.version = version;
        this.channel = channel;
    }
}
