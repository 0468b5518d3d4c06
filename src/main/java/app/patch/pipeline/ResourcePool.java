/*
 * Shares three of each costly resource between concurrent tasks through bounded blocking queues:
 * target files for both directions, segment streams over both sources, raw Inflaters and level-6
 * raw Deflaters. Borrowing takes from a queue and blocks while all three are out, and returning
 * puts the item back, so every borrow needs a matching return or later borrowers wait forever.
 * Inflate-source streams are opened up front, while deflate-source streams are opened only on the
 * first borrow. The release methods close only what currently sits in the queues.
 */
package app.patch.pipeline;

import app.patch.engine.core.PatchFiles;
import app.patch.engine.core.io.SegmentInputStream;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ResourcePool {
    private PatchFiles config;

    private LinkedBlockingQueue<RandomAccessFile> files = new LinkedBlockingQueue<>(3);
    /**
     * Stays null until the first borrowStream call fills it, so the deflate source is never opened
     * when no deflate task runs.
     */
    private LinkedBlockingQueue<SegmentInputStream> streams = null;

    private LinkedBlockingQueue<RandomAccessFile> altFiles = new LinkedBlockingQueue<>(3);
    private LinkedBlockingQueue<SegmentInputStream> buffers = new LinkedBlockingQueue<>(3);

    private LinkedBlockingQueue<Inflater> inflaters = new LinkedBlockingQueue<>(3);
    private LinkedBlockingQueue<Deflater> deflaters = new LinkedBlockingQueue<>(3);

    /**
     * Each pass opens one of every resource, and put never blocks here because each queue holds
     * exactly three.
     */
    public ResourcePool(PatchFiles config) throws IOException, InterruptedException {
        this.config = config;
        int poolSize = 3;
        try {
            for (int i = 0; i < poolSize; i++) {
                files.put(new RandomAccessFile(config.deflateTarget(), "rw"));
                altFiles.put(new RandomAccessFile(config.inflateTarget(), "rw"));
                buffers.put(new SegmentInputStream(config.inflateSource()));
                inflaters.put(new Inflater(true));

                // level =  6
                deflaters.put(new Deflater(6, true));
            }
        } catch (IOException e) {
            releaseAll();  // what was opened before the failure
            throw e;
        }
    }


    public RandomAccessFile borrowFile() throws InterruptedException {
        return files.take();
    }

    public RandomAccessFile borrowAltFile() throws InterruptedException {
        return altFiles.take();
    }

    public SegmentInputStream borrowBuffer() throws InterruptedException {
        return buffers.take();
    }

    /**
     * Closes the idle inflate-side streams, files and inflaters and empties their queues; items
     * still on loan are not in the queues and are left alone. Any exception is printed and ends
     * the rest of this method.
     */
    public void releaseAltResources() {
        try {
            if (buffers != null && buffers.size() > 0) {
                for (SegmentInputStream buffer : buffers) {
                    buffer.close();
                }
                buffers.clear();
            }

            if (altFiles != null && altFiles.size() > 0) {
                for (RandomAccessFile randomAccessFile : altFiles) {
                    randomAccessFile.close();
                }
                altFiles.clear();
            }
            if (inflaters != null && inflaters.size() > 0) {
                for (Inflater inflater : inflaters) {
                    inflater.end();
                }
                inflaters.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same for the deflate side, and skips the streams queue while it is still null.
     */
    public void releaseMainResources() {
        try {
            if (files != null && files.size() > 0) {
                for (RandomAccessFile file : files) {
                    file.close();
                }
                files.clear();
            }
            if (streams != null && streams.size() > 0) {
                for (SegmentInputStream stream : streams) {
                    stream.close();
                }
                streams.clear();
            }

            if (deflaters != null && deflaters.size() > 0) {
                for (Deflater deflater : deflaters) {
                    deflater.end();
                }
                deflaters.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the inflate side first, then the deflate side; each half catches its own
     * exceptions, so a failure in one does not skip the other.
     */
    public void releaseAll() {
        releaseAltResources();
        releaseMainResources();
    }

    public SegmentInputStream borrowStream() throws IOException, InterruptedException {
        synchronized (this) {
            // The deflate input streams are only created on first use
            // The field is set only once all three are open, so a failed open leaves it null and
            // the next borrower tries again instead of waiting on an empty queue.
            if (streams == null) {
                LinkedBlockingQueue<SegmentInputStream> opened = new LinkedBlockingQueue<>(3);
                try {
                    for (int i = 0; i < 3; i++) {
                        SegmentInputStream buffer = new SegmentInputStream(config.deflateSource());
                        opened.put(buffer);
                    }
                } catch (IOException e) {
                    for (SegmentInputStream buffer : opened) {
                        buffer.close();
                    }
                    throw e;
                }
                streams = opened;
            }
            // The lock is held through take, so the lazy set-up runs only once even when several
            // tasks arrive together.
            return streams.take();
        }
    }

    /**
     * Call only after borrowStream has created the queue; before that, streams is null.
     */
    public void returnStream(SegmentInputStream stream) throws InterruptedException {
        streams.put(stream);
    }

    public void returnFile(RandomAccessFile randomAccessFile) throws InterruptedException {
        files.put(randomAccessFile);
    }

    public void returnBuffer(SegmentInputStream buffer) throws InterruptedException {
        buffers.put(buffer);
    }

    public void returnAltFile(RandomAccessFile randomAccessFile) throws InterruptedException {
        altFiles.put(randomAccessFile);
    }

    public void returnInflater(Inflater inflater) throws InterruptedException {
        inflaters.put(inflater);
    }

    public void returnDeflater(Deflater deflater) throws InterruptedException {
        deflaters.put(deflater);
    }


    /**
     * Pooled deflaters are fixed at level 6, which is why DeflateTask borrows them only for that
     * level.
     */
    public Deflater borrowDeflater() throws InterruptedException {
        return this.deflaters.take();
    }

    public Inflater borrowInflater() throws InterruptedException {
        return this.inflaters.take();
    }

}
