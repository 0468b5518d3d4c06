/*
 * Content kinds with wire codes, read by val; getEnum maps codes back and turns unknown ones, such
 * as 7, into TEXT.
 */
package com.tencent.msdk.notice;

public enum eMSG_CONTENTTYPE {
    eMSG_CONTENTTYPE_TEXT(0), eMSG_CONTENTTYPE_IMAGE(1), eMSG_CONTENTTYPE_WEB(2);

    private final int value;

    eMSG_CONTENTTYPE(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    public static eMSG_CONTENTTYPE getEnum(int value) {
        for (eMSG_CONTENTTYPE t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return eMSG_CONTENTTYPE_TEXT;
    }
}
