/*
 * Pairs a name with a list of ImageItem. The no-argument form starts with an empty list and no
 * name, and getImageSets hands back that same list, not a copy.
 */
package com.talvalia.myphototext.image;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of photos.
 */
public class ImageContent {

    public String name;
    public List<ImageItem> imagelist;

    public ImageContent() {
        this.imagelist = new ArrayList<>();
    }

    public ImageContent(String name, List<ImageItem> imagelist) {
        this.name = name;
        this.imagelist = imagelist;
    }

    public List<ImageItem> getImageSets() {
        return imagelist;
    }
}
