/*
 * Stand-in for EasyImgCompress, which no registry serves (see README.md). Only the members that
 * the screens call.
 */
package com.zs.easy.imgcompress.util;

import java.util.Locale;

public class GBMBKBUtil {

    /** A byte count as B, KB, MB or GB with two decimals. */
    public static String getSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
