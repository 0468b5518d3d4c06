/*
 * Deletes a file, returning false for a null path or a failed delete.
 */
package lib.common.io.file.util;

import java.io.File;

public class FileUtil {
    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
