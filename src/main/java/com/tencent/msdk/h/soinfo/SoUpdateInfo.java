/*
 * Describes an available update of a native library: download URL, MD5, name, version and a
 * rollback value. Fields are set one at a time and read back unchanged. Both int fields start at
 * -1 until their setter runs. toString lists all five values on separate lines, the last without a
 * trailing newline.
 */
package com.tencent.msdk.h.soinfo;

public class SoUpdateInfo {
    private String soURL;
    private String soMD5;
    private String soName;
    private int soVersion = -1;
    private int rollback = -1;

    public int getRollback() {
        return rollback;
    }
    public String getSoMD5() {
        return soMD5;
    }

    public String getSoName() {
        return soName;
    }

    public String getSoURL() {
        return soURL;
    }

    public int getSoVersion() {
        return soVersion;
    }

    @Override
    public String toString() {
        return "soMD5:" + soMD5 + "\n"
                + "soName:" + soName + "\n"
                + "soURL:" + soURL + "\n"
                + "soVersion:" + soVersion +  "\n"
                + "rollback:" + rollback;
    }

    public void setRollback(int rollback) {
        this.rollback = rollback;
    }
    public void setSoName(String soName) {
        this.soName = soName;
    }

    public void setSoURL(String soURL) {
        this.soURL = soURL;
    }

    public void setSoMD5(String soMD5) {
        this.soMD5 = soMD5;
    }

    public void setSoVersion(int version) {
        this.soVersion = version;
    }
}
