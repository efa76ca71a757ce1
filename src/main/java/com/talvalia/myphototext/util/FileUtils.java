/*
 * Writes synchronously on the calling thread, opening, writing and closing the file in one call.
 */
package com.talvalia.myphototext.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes recognised text to a file.
 */
public class FileUtils {

    /**
     * Makes dirPath when it is missing and writes content to fileName there as UTF-8, replacing
     * any file of that name. A failed write is only logged.
     */
    public static void writeTxtToFile(String content, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The stream opens in overwrite mode, so an existing file is truncated first;
        // try-with-resources closes it even when write throws.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
