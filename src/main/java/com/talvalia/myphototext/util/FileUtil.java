/*
 * Thin wrappers over File and Environment: the root of shared external storage as an absolute
 * path, an existence check, and directory creation with parents.
 */
package com.talvalia.myphototext.util;

import android.os.Environment;

import java.io.File;

/**
 * Path helpers for saving pictures on external storage.
 */
public class FileUtil {

    public static String getExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExistFile(String path) {
        return new File(path).exists();
    }

    public static void makeDir(String path) {
        new File(path).mkdirs();
    }
}
