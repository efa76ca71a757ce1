/*
 * A plain holder of one public, mutable path string.
 */
package com.talvalia.myphototext.image;

/**
 * One photo of the device, by its file path.
 */
public class ImageItem {

    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
