/*
 * Copies one entry of the deflate source into the deflate target file at a given offset, either
 * raw-deflating it or copying it unchanged. The task borrows a target file and a source stream
 * from the shared pool and positions both. It then streams the data through in chunks and hands
 * everything back in the finally block, so other tasks waiting on the pool can continue. Size
 * mismatches and failures go to the listener as status codes instead of being thrown.
 */
package app.patch.pipeline;

import app.patch.engine.core.io.SegmentInputStream;
import app.patch.engine.core.util.ErrorUtils;

import java.io.RandomAccessFile;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;

public class DeflateTask extends PatchTask {
    public final byte level;
    public final int index;
    public final int length;
    public final int offset;
    public final int bufferSize;

    public DeflateTask(int index, int offset, int length, int bufferSize, byte level) {
        this.index = index;
        this.offset = offset;
        this.length = length;
        this.bufferSize = bufferSize;
        this.level = level;
    }

    @Override
    public void reportProgress(int progress) {
        listener.onProgress(progress);
    }

    @Override
    public void run() {
        RandomAccessFile randomAccessFile = null;
        SegmentInputStream source = null;
        Deflater deflater = null;
        String errorMsg = "";

        try {
            randomAccessFile = pool.borrowFile();
            randomAccessFile.seek(offset);
            source = pool.borrowStream();
            source.seekEntry(index);
            source.setLimit(bufferSize);
            // The read array is length capped at 8192 and the deflater input buffer is bufferSize
            // capped at 16384, each becoming 128 when zero; e.g. length 20000 and bufferSize 5000
            // give an 8192-byte array and a 5000-byte buffer.
            int chunkSize = length > 8192 ? 8192 : length;
            int buffer = bufferSize > 16384 ? 16384 : bufferSize;
            byte[] bytes = new byte[chunkSize == 0 ? 128 : chunkSize];
            buffer = buffer == 0 ? 128 : buffer;
            DeflaterInputStream deflaterStream;


            int total = 0;
            // Deflaters are built with nowrap set, so the output is raw deflate with no zlib
            // header or checksum; a level of zero or below copies the bytes unchanged.
            if (this.level > 0) {
                // Level 6 reuses a pooled Deflater, other levels get a fresh one
                if (level == 6) {
                    deflater = this.pool.borrowDeflater();
                } else {
                    deflater = new Deflater(this.level, true);
                }
                deflaterStream = new DeflaterInputStream(source, deflater, buffer);

                for (int count = deflaterStream.read(bytes); count > 0; count = deflaterStream.read(bytes)) {
                    randomAccessFile.write(bytes, 0, count);
                    total += count;
                }


                // Only the compressed path checks its size: the written total must equal length,
                // otherwise status -48 is reported and the task still ends normally.
                if (total != length) {
                    errorMsg = "deflateLen error:" + level + "," + offset + "," + length + "," + bufferSize + "," + total;
                    this.listener.onError(-48, errorMsg);
                }


            } else {
                for (int count = source.read(bytes); count > 0; count = source.read(bytes)) {
                    randomAccessFile.write(bytes, 0, count);
                }
            }
        } catch (Throwable th) {
            // Messages containing "No space" are reported as -59 with whatever errorMsg holds,
            // which is empty unless the size check already failed.
            if (th.getMessage() != null && th.getMessage().contains("No space")) {
                this.listener.onError(-59, errorMsg);
            } else {
                errorMsg = "DeflateThreadError:" + th.getClass().getName() + " " + ErrorUtils.describe(th);
                this.listener.onError(-51, errorMsg);
            }
        } finally {
            // Failures while handing resources back are ignored
            try {
                if (source != null) {
                    this.pool.returnStream(source);
                }
                if (randomAccessFile != null) {
                    this.pool.returnFile(randomAccessFile);
                }
                if (deflater != null) {
                    // Only level 6 deflaters came from the pool, so only those are reset and put
                    // back; the others are ended to free their native memory.
                    if (level == 6) {
                        deflater.reset();
                        this.pool.returnDeflater(deflater);
                    } else
                        deflater.end();
                }
            } catch (Throwable ignored) {
            }
        }


    }
}
