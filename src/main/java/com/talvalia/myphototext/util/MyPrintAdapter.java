/*
 * The print framework calls onLayout, then onWrite. The adapter reports a single document whose
 * page count it leaves unknown, then streams the file's bytes unchanged into the destination.
 */
package com.talvalia.myphototext.util;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands the PDF file at path to the print framework as it is.
 */
public class MyPrintAdapter extends PrintDocumentAdapter {

    private final String path;

    public MyPrintAdapter(Context context, String path) {
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // Reporting true each time tells the framework the layout changed, so it asks for a fresh
        // write after every attribute change.
        callback.onLayoutFinished(new PrintDocumentInfo.Builder("table.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // The requested page ranges are not consulted; the whole file is copied and reported as
        // all pages.
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (IOException e) {
            // A missing or unreadable file ends up here and fails the job with the exception's
            // message.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
