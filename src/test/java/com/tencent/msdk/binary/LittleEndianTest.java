/*
 * Checks that the 16- and 32-bit word types store bytes low byte first, and that equality compares
 * the full value each was built from rather than only the bytes it writes.
 */
package com.tencent.msdk.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class LittleEndianTest {
    @Test
    public void wordsAreLowByteFirst() {
        // Reading starts at offset 1, so 0x34 is the low byte and 0x82 the high byte, giving
        // 0x8234.
        Word16 word = new Word16(new byte[]{0, 0x34, (byte) 0x82}, 1);
        assertEquals(0x8234, word.getValue());
        assertArrayEquals(new byte[]{0x34, (byte) 0x82}, word.toBytes());
        assertEquals(word, new Word16(word.toBytes()));
        assertNotEquals(new Word16(0x18234), word);
        assertArrayEquals(new byte[]{1, 0, 0, 0}, new Dword32(0x100000001L).toBytes());
        assertArrayEquals(new byte[]{(byte) 0xfe, (byte) 0xff, (byte) 0xff, (byte) 0xff}, new Dword32(0xfffffffeL).toBytes());
        assertNotEquals(new Dword32(0x100000001L), new Dword32(1));
    }
}
