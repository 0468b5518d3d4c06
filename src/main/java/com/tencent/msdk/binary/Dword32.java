/*
 * Holds a 32-bit value in a long and writes it as four little-endian bytes; equality and hash come
 * from the stored value.
 */
package com.tencent.msdk.binary;

public final class Dword32 implements Cloneable {
    private long value;

    public Dword32(final long value) {
        this.value = value;
    }

    // 低字节在前（小端序）的4字节表示
    public byte[] toBytes() {
        final byte[] result = new byte[4];
        result[0] = (byte) (value & 0xff);
        result[1] = (byte) ((value & 0xff00) >> 8);
        result[2] = (byte) ((value & 0xff0000) >> 16);
        // The byte cast keeps only bits 24–31, so any higher bits are dropped; for example,
        // 0x12345678 gives 78 56 34 12.
        result[3] = (byte) ((value & 0xff000000) >> 24);
        return result;
    }

    public long getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null && obj instanceof Dword32 && value == (((Dword32) obj).getValue());
    }

    @Override
    public int hashCode() {
        // Casting to int keeps the low 32 bits.
        return (int) value;
    }

}
