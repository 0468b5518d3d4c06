package com.tencent.msdk.tools;

import java.io.File;

public class FileUtils {
    /** Deletes a file, or a folder with all it holds. */
    public static boolean delFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFiles(child);
            }
        }
        return file.delete();
    }
}
