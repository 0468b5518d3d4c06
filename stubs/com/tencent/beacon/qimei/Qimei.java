// Stand-in for the analytics service's device id pair (see com.tencent.beacon.event.open.BeaconReport).
package com.tencent.beacon.qimei;

public class Qimei {
    private final String qimeiOld;
    private final String qimeiNew;

    public Qimei(String qimeiOld, String qimeiNew) {
        this.qimeiOld = qimeiOld;
        this.qimeiNew = qimeiNew;
    }

    public String getQimeiOld() {
        return qimeiOld;
    }

    public String getQimeiNew() {
        return qimeiNew;
    }

    @Override
    public String toString() {
        return qimeiOld + "/" + qimeiNew;
    }
}
