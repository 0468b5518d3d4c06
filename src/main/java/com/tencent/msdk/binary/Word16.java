/*
 * Wraps a 16-bit value in an int that is built from, or written to, two little-endian bytes;
 * equality and hash use the stored value.
 */
package com.tencent.msdk.binary;

public final class Word16 implements Cloneable {

    private int value;

    public Word16(final byte[] buffer) {
        this(buffer, 0);
    }

    public Word16(final int value) {
        this.value = value;
    }

    // 从 offset 处按小端序读取2字节
    public Word16(final byte[] buffer, final int offset) {
        value = 0;
        // The mask 0xff00 removes the sign extension of a negative high byte; for example, bytes
        // 0x34, 0x92 give 0x9234.
        value |= ((buffer[offset + 1] << 8) & 0xff00);
        value += (buffer[offset] & 0x00ff);
    }

    public byte[] toBytes() {
        final byte[] result = new byte[2];
        result[0] = (byte) (value & 0xff);
        result[1] = (byte) ((value & 0xff00) >> 8);
        return result;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null && obj instanceof Word16 && value == (((Word16) obj).getValue());
    }

    @Override
    public int hashCode() {
        return value;
    }


}
