/*
 * Notice kinds with wire codes, read by val; getEnum maps codes back, but unknown ones, such as 7,
 * become ALL rather than the first value.
 */
package com.tencent.msdk.notice;

public enum eMSG_NOTICETYPE {
    eMSG_NOTICETYPE_ALERT(0), eMSG_NOTICETYPE_SCROLL(1), eMSG_NOTICETYPE_ALL(2);

    private final int value;

    eMSG_NOTICETYPE(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    public static eMSG_NOTICETYPE getEnum(int value) {
        for (eMSG_NOTICETYPE t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return eMSG_NOTICETYPE_ALL;
    }
}
