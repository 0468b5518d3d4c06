/*
 * Drives InflateTask and DeflateTask through a shared ResourcePool and a TaskExecutor against real
 * zip files, then reads the output files to check that each entry landed at its offset. Listener
 * callbacks arrive on executor threads and are collected as events, sorted where thread order
 * varies: inflate tasks end with done, deflate tasks with progress, and broken tasks add an error
 * code.
 */
package app.patch.pipeline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.patch.engine.core.PatchFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class PatchPipelineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Three entries of 23 text bytes, 5000 zero bytes and 5 bytes, so their uncompressed offsets
     * are 0, 23 and 5023.
     */
    private final byte[][] data = {"alpha alpha alpha alpha".getBytes(), new byte[5000], "omega".getBytes()};
    /**
     * Thread-safe, because listeners add to it from executor threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private File zip(String name, boolean stored) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < data.length; i++) {
                ZipEntry entry = new ZipEntry("e" + i);
                // A STORED entry needs its size and CRC set before putNextEntry, or
                // ZipOutputStream rejects it; for deflated entries the stream computes both
                // itself.
                if (stored) {
                    CRC32 crc = new CRC32();
                    crc.update(data[i]);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data[i].length);
                    entry.setCrc(crc.getValue());
                }
                out.putNextEntry(entry);
                out.write(data[i]);
            }
        }
        return file;
    }

    private static byte[] deflate(byte[] input, int level) {
        // nowrap true gives raw deflate with no zlib header or checksum, the form held inside zip
        // entries.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(input);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Deflates in 1024-byte pieces until the deflater reports finished, since one call may not
        // emit all the output.
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        return out.toByteArray();
    }

    private void run(ResourcePool pool, PatchTask... tasks) throws Exception {
        TaskExecutor executor = new TaskExecutor(tasks.length);
        for (PatchTask task : tasks) {
            task.setPool(pool);
            task.setListener(new PatchListener() {
                public void onProgress(int progress) {
                    events.add("progress");
                }

                public void onDone(int completedTasks) {
                    events.add("done");
                }

                public void onError(int statusCode, String errorMsg) {
                    events.add("error " + statusCode);
                }
            });
            executor.execute(task);
        }
        executor.awaitAll();
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);  // the last progress report follows the count
    }

    @Test(timeout = 60000)
    public void entriesAreInflatedAndDeflatedAtTheirOffsets() throws Exception {
        File deflated = zip("in.zip", false);
        File stored = zip("stored.zip", true);
        PatchFiles files = new PatchFiles(stored, tmp.newFile("deflate.out"), deflated, tmp.newFile("inflate.out"));
        ResourcePool pool = new ResourcePool(files);
        try (ZipFile zip = new ZipFile(deflated)) {
            PatchTask[] tasks = new PatchTask[data.length];
            // offset sums the earlier uncompressed lengths, giving 0, 23 and 5023; 8 is the zip
            // method number for deflate, and the compressed size comes from the real entry.
            for (int i = 0, offset = 0; i < data.length; offset += data[i].length, i++) {
                tasks[i] = new InflateTask(i, offset, (byte) 8, (int) zip.getEntry("e" + i).getCompressedSize(), data[i].length);
            }
            run(pool, tasks);
        }
        byte[] all = Files.readAllBytes(files.inflateTarget().toPath());
        assertArrayEquals(data[0], Arrays.copyOfRange(all, 0, data[0].length));
        assertArrayEquals(data[2], Arrays.copyOfRange(all, all.length - data[2].length, all.length));
        assertEquals(List.of("done", "done", "done"), events);

        // Level 0 means no compression: the length is the raw 5 bytes, and the entry is expected
        // to be copied verbatim, as checked after the loop.
        int[] levels = {6, 9, 0};
        PatchTask[] tasks = new PatchTask[data.length];
        int[] offsets = new int[data.length + 1];
        for (int i = 0; i < data.length; i++) {
            int length = levels[i] > 0 ? deflate(data[i], levels[i]).length : data[i].length;
            // offsets[i+1] is the running sum of compressed lengths, so entry i spans offsets[i]
            // up to offsets[i+1] in the deflate output.
            offsets[i + 1] = offsets[i] + length;
            tasks[i] = new DeflateTask(i, offsets[i], length, data[i].length, (byte) levels[i]);
        }
        events.clear();
        run(pool, tasks);
        byte[] out = Files.readAllBytes(files.deflateTarget().toPath());
        // The first two entries are inflated back with a raw Inflater; the level-0 entry is
        // compared as it is.
        for (int i = 0; i < 2; i++) {
            Inflater inflater = new Inflater(true);
            inflater.setInput(Arrays.copyOfRange(out, offsets[i], offsets[i + 1]));
            byte[] back = new byte[data[i].length];
            assertEquals(back.length, inflater.inflate(back));
            assertArrayEquals(data[i], back);
        }
        assertArrayEquals(data[2], Arrays.copyOfRange(out, offsets[2], offsets[3]));
        assertEquals(List.of("progress", "progress", "progress"), events);

        events.clear();
        // Each task gets sizes that don't fit its entry, and the second run's index 7 lies past
        // the three entries; the four tasks give four distinct codes from -48 to -51, beside the
        // two done and two progress events.
        run(pool, new InflateTask(0, 0, (byte) 8, 100, 3), new DeflateTask(1, 0, 7, data[1].length, (byte) 6));
        run(pool, new InflateTask(7, 0, (byte) 8, 10, 3), new DeflateTask(7, 0, 7, 10, (byte) 6));
        events.sort(null);
        assertEquals(List.of("done", "done", "error -48", "error -49", "error -50", "error -51", "progress", "progress"), events);
        // The pool is released only after its last run, having served three.
        pool.releaseAll();

        // a missing deflate source fails every task that borrows a stream, and the run still ends
        events.clear();
        ResourcePool missing = new ResourcePool(new PatchFiles(new File(tmp.getRoot(), "missing.zip"),
                tmp.newFile("d.out"), deflated, tmp.newFile("i.out")));
        // Both tasks fail with the same code, -51, yet each still reports progress, so run
        // returns.
        run(missing, new DeflateTask(0, 0, 7, 10, (byte) 6), new DeflateTask(1, 0, 7, 10, (byte) 6));
        events.sort(null);
        assertEquals(List.of("error -51", "error -51", "progress", "progress"), events);
        missing.releaseAll();
    }
}
