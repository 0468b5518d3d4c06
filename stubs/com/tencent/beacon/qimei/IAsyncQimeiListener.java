// Stand-in for the analytics service's listener for device ids (see com.tencent.beacon.event.open.BeaconReport).
package com.tencent.beacon.qimei;

public interface IAsyncQimeiListener {
    void onQimeiDispatch(Qimei qimei);
}
