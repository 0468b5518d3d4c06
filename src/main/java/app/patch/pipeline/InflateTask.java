/*
 * Inflates or copies one entry of the inflate source into the inflate target file at a given
 * offset, using the pool's inflate-side files, streams and inflaters. When method is above zero it
 * uses a pooled raw Inflater and checks the inflated size against length. Mismatches and failures
 * are reported to the callback by status code. Pool and callback live in this class's own fields,
 * filled by the overridden setters, and every borrowed item is handed back in finally.
 */
package app.patch.pipeline;

import app.patch.engine.core.io.SegmentInputStream;
import app.patch.engine.core.util.ErrorUtils;

import java.io.RandomAccessFile;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class InflateTask extends PatchTask {
    private final byte method;
    private final int index;
    private final int length;
    private final int offset;
    private final int bufferSize;


    public InflateTask(int index, int offset, byte method, int bufferSize, int length) {
        this.index = index;
        this.offset = offset;
        this.method = method;
        this.bufferSize = bufferSize;
        this.length = length;
    }

    @Override
    public void reportProgress(int progress) {
        this.callback.onDone(progress);
    }

    @Override
    public void run() {
        RandomAccessFile randomAccessFile = null;
        SegmentInputStream source = null;
        Inflater inflater = null;
        String errorMsg = "";
        try {
            randomAccessFile = this.workPool.borrowAltFile();
            randomAccessFile.seek(this.offset);
            source = this.workPool.borrowBuffer();
            source.seekEntry(this.index);
            source.setLimit(this.bufferSize);

            // Both the read array and the inflater input buffer are capped at 8192 and become 128
            // when zero; e.g. length 3000 and bufferSize 0 give a 3000-byte array and a 128-byte
            // buffer.
            int chunkSize = length > 8192 ? 8192 : length;
            int buffer = bufferSize > 8192 ? 8192 : bufferSize;
            chunkSize = chunkSize == 0 ? 128 : chunkSize;
            buffer = buffer == 0 ? 128 : buffer;
            byte[] bytes = new byte[chunkSize];
            int total = 0;
            InflaterInputStream inflaterInputStream;

            int count;
            // Inflate the data with pooled Inflater
            if (this.method > 0) {
                // Pooled inflaters are created with nowrap set, so the entry must hold raw deflate
                // data without a zlib header.
                inflater = workPool.borrowInflater();
                inflaterInputStream = new InflaterInputStream(source, inflater, buffer);
                for (count = inflaterInputStream.read(bytes); count > 0; count = inflaterInputStream.read(bytes)) {
                    randomAccessFile.write(bytes, 0, count);
                    total += count;
                }

                // A size mismatch is reported as -49 but neither throws nor stops the task.
                if (total != this.length) {
                    errorMsg = "inflateLen error:" + this.index + "," + this.bufferSize + "," + this.length + "," + total;
                    this.callback.onError(-49, errorMsg);
                }
            }
            // Read the uncompressed data
            else {
                for (count = source.read(bytes); count > 0; count = source.read(bytes)) {
                    randomAccessFile.write(bytes, 0, count);
                }
            }


        } catch (Throwable th) {
            if (th.getMessage() != null && th.getMessage().contains("No space")) {
                th.printStackTrace();
                this.callback.onError(-59, errorMsg);
            } else {
                // -50 carries the index, both sizes and the exception details, while the no-space
                // branch above sends -59 with errorMsg, which is empty unless the size check set
                // it.
                errorMsg = "InflateError:" + index + "," + bufferSize + "," + this.length + "," + th.getClass().getName() + " " + ErrorUtils.describe(th);
                th.printStackTrace();
                this.callback.onError(-50, errorMsg);
            }

        } finally {
            // Failures while handing resources back are ignored
            try {

                if (source != null) {
                    this.workPool.returnBuffer(source);
                }
                if (randomAccessFile != null) {
                    this.workPool.returnAltFile(randomAccessFile);
                }
                if (inflater != null) {
                    // Reset clears the previous entry's state so the next borrower starts a fresh
                    // stream.
                    inflater.reset();
                    this.workPool.returnInflater(inflater);
                }

            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * The overridden setters store into these fields, so the pool and listener inherited from
     * PatchTask stay unset for this task.
     */
    private ResourcePool workPool;
    private PatchListener callback;

    @Override
    public void setPool(ResourcePool pool) {
        this.workPool = pool;
    }

    @Override
    public void setListener(PatchListener listener) {
        this.callback = listener;
    }
}
