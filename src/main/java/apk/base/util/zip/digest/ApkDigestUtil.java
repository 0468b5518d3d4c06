/*
 * Reads the whole zip into a little-endian buffer and finds its end-of-central-directory record by
 * scanning backward. From there it either hashes every byte before that record, or walks the
 * central directory once to map each entry name to its CRC-32 and local header offset, a walk that
 * both public maps reuse. Any failure yields an empty result, never a partial one.
 */
package apk.base.util.zip.digest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Digests of an APK (a zip), read from its central directory.
 */
public class ApkDigestUtil {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;

    private static ByteBuffer read(String path) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static int findEocd(ByteBuffer apk) throws IOException {
        // The record is 22 bytes plus a comment of at most 65535, so the scan starts 22 bytes
        // before the end and goes back no further than 65535 positions.
        for (int pos = apk.limit() - 22; pos >= 0 && pos >= apk.limit() - 22 - 65535; pos--) {
            if (apk.getInt(pos) == EOCD_SIGNATURE) {
                return pos;
            }
        }
        throw new IOException("not a zip");
    }

    /** The MD5 (hex) of the APK without its end-of-central-directory record; "" when unreadable. */
    public static String getCutEocdMd5(String path) {
        try {
            ByteBuffer apk = read(path);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(apk.array(), 0, findEocd(apk));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Two lowercase hex digits per byte; a negative byte such as -1 gives ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** Each entry's name to its CRC-32 (hex), in central directory order; empty when unreadable. */
    public static Map<String, String> getFileMd5sOrCrcs(String path) {
        Map<String, String> crcs = new LinkedHashMap<String, String>();
        for (Map.Entry<String, long[]> entry : entries(path).entrySet()) {
            // %08x pads the unsigned CRC, so 0x1a2b prints as 00001a2b.
            crcs.put(entry.getKey(), String.format("%08x", entry.getValue()[0]));
        }
        return crcs;
    }

    /** Each entry's name to the offset of its local header; empty when unreadable. */
    public static Map<String, Integer> getFileOffsets(String path) {
        Map<String, Integer> offsets = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, long[]> entry : entries(path).entrySet()) {
            offsets.put(entry.getKey(), (int) entry.getValue()[1]);
        }
        return offsets;
    }

    /** Name to {crc, local header offset} for each central directory entry. */
    private static Map<String, long[]> entries(String path) {
        Map<String, long[]> entries = new LinkedHashMap<String, long[]>();
        try {
            ByteBuffer apk = read(path);
            int eocd = findEocd(apk);
            int count = apk.getShort(eocd + 10) & 0xffff;
            int pos = apk.getInt(eocd + 16);
            // The walk also stops when a header signature does not match, so a count larger than
            // the headers present ends it early.
            for (int i = 0; i < count && apk.getInt(pos) == CENTRAL_SIGNATURE; i++) {
                int nameLength = apk.getShort(pos + 28) & 0xffff;
                String name = new String(apk.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
                entries.put(name, new long[]{apk.getInt(pos + 16) & 0xffffffffL, apk.getInt(pos + 42) & 0xffffffffL});
                // The next header follows the 46 fixed bytes plus the name, extra field and
                // comment, whose lengths sit at offsets 28, 30 and 32.
                pos += 46 + nameLength + (apk.getShort(pos + 30) & 0xffff) + (apk.getShort(pos + 32) & 0xffff);
            }
        } catch (IOException | RuntimeException e) {
            // Clearing on any failure, including an index past the buffer, keeps callers from
            // seeing a partial map.
            entries.clear();
        }
        return entries;
    }
}
