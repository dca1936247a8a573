/*
 * Thin wrappers over java.io.File and the external storage root.
 */
package com.peltarix.ruanjiankv.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExistFile(String path) {
        return new File(path).exists();
    }

    public static void makeDir(String path) {
        // Also creates any missing parent directories; a directory that already exists is left as
        // is.
        new File(path).mkdirs();
    }
}
