/*
 * Compression runs on the calling thread, and the given path is handed back unchanged even when
 * the write failed.
 */
package com.talvalia.myphototext.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap back to a file path.
 */
public class PhotoUtil {

    /**
     * Writes bitmap to path as a JPEG of the highest quality and returns path. A failed write is
     * only logged.
     */
    public static String bitmap2Path(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            // JPEG has no alpha channel, so transparent areas of the bitmap do not survive.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
}
