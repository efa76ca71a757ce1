/*
 * Queries the external image store for the file-path column only and wraps each row in an
 * ImageItem, in query order.
 */
package com.talvalia.myphototext.image;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's photos from MediaStore.
 */
public class ImageEditUtil {

    /**
     * Every image in MediaStore, newest first, with its file path.
     */
    public static List<ImageItem> getAllPhotos(Context context) {
        List<ImageItem> photos = new ArrayList<>();
        // A null cursor, as when the query cannot run, gives an empty list rather than an
        // exception; a row without a path still adds an item whose path is null.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new ImageItem(cursor.getString(0)));
            }
            cursor.close();
        }
        return photos;
    }
}
