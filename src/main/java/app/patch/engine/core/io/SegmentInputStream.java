/*
 * Opens the zip once. The constructor finds the end-of-central-directory record in the file's last
 * 22+65535 bytes and reads the whole central directory to keep each entry's local header offset,
 * in directory order. To read an entry, call seekEntry first and setLimit after it if needed,
 * because seekEntry resets the limit to unlimited; all reads share one file position.
 */
package app.patch.engine.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.ZipException;

/**
 * Reads the stored data of one entry of a zip file at a time: seekEntry(index) moves to the data
 * of the index-th entry of the central directory, setLimit(n) lets at most n bytes be read.
 */
public class SegmentInputStream extends InputStream {
    private final RandomAccessFile file;
    private final long[] localHeaders;
    private long remaining;

    public SegmentInputStream(File zip) throws IOException {
        file = new RandomAccessFile(zip, "r");
        // the end of central directory record is 22 bytes plus a comment of at most 65535
        int tailLength = (int) Math.min(file.length(), 22 + 65535);
        ByteBuffer tail = read(file.length() - tailLength, tailLength);
        int eocd = tailLength - 22;
        // Scans backward from the last place a 22-byte record fits; a file shorter than 22 bytes
        // starts below zero and fails at once.
        while (eocd >= 0 && tail.getInt(eocd) != 0x06054b50) {
            eocd--;
        }
        if (eocd < 0) {
            file.close();
            throw new ZipException("no end of central directory: " + zip);
        }
        localHeaders = new long[tail.getShort(eocd + 10) & 0xffff];
        // The central directory's size is at record offset 12 and its start at offset 16.
        ByteBuffer dir = read(tail.getInt(eocd + 16) & 0xffffffffL, tail.getInt(eocd + 12));
        for (int i = 0, pos = 0; i < localHeaders.length; i++) {
            localHeaders[i] = dir.getInt(pos + 42) & 0xffffffffL;
            // Each header is 46 fixed bytes plus the name, extra and comment lengths at offsets
            // 28, 30 and 32.
            pos += 46 + (dir.getShort(pos + 28) & 0xffff) + (dir.getShort(pos + 30) & 0xffff)
                    + (dir.getShort(pos + 32) & 0xffff);
        }
    }

    private ByteBuffer read(long position, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(position);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void seekEntry(int index) throws IOException {
        ByteBuffer header = read(localHeaders[index], 30);
        // Data starts after the 30-byte local header plus the name and extra lengths taken from
        // that header, at offsets 26 and 28.
        file.seek(localHeaders[index] + 30 + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff));
        remaining = Long.MAX_VALUE;
    }

    public void setLimit(long limit) {
        remaining = limit;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        // Never asks for more than the limit allows; at end of file the read returns -1 and
        // remaining stays as it is.
        int n = file.read(b, off, (int) Math.min(len, remaining));
        if (n > 0) {
            remaining -= n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
