/*
 * Plain holder for one native library's description: a name, two MD5 strings, an ABI list and a
 * version code. Each value is set and read through accessors with no checks. toString prints the
 * values one per line but leaves out the name.
 */
package com.tencent.msdk.h.soinfo;

import java.util.Arrays;

public class SoInfo {
    private String soMD5;

    private String defaultSoMD5;
    private String soName;
    private String[] soABI;
    /**
     * -1 marks a version code that no setter has replaced yet.
     */
    private int soVersionCode = -1;
    private int rollbackVersion = -1;

    public String getDefaultSoMD5() {
        return defaultSoMD5;
    }

    public String getSoName() {
        return soName;
    }

    public void setSoMD5(String soMD5) {
        this.soMD5 = soMD5;
    }

    public String getSoMD5() {
        return soMD5;
    }

    public int getSoVersionCode() {
        return soVersionCode;
    }

    @Override
    public String toString() {
        return "defaultSoMD5: " + defaultSoMD5 + "\n" +
                "soMD5: " + soMD5 + "\n" +
                "soVersionCode: " + soVersionCode + "\n" +
                "soABI: " + Arrays.toString(soABI) +  "\n";
    }

    public void setDefaultSoMD5(String md5) {
        this.defaultSoMD5 = md5;
    }

    public void setSoName(String soName) {
        this.soName = soName;
    }

    public String[] getSoABI() {
        return soABI;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show through getSoABI.
     */
    public void setSoABI(String[] arch) {
        this.soABI = arch;
    }

    public void setSoVersionCode(int versionCode) {
        this.soVersionCode = versionCode;
    }
}
