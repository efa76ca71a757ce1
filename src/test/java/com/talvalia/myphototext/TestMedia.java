/*
 * Stands in for the media store. install registers the class for MediaStore.AUTHORITY, and query,
 * insert and openFile all read the shared static photos list, indexed by the Uri's last path
 * segment. picture writes test images, and waitFor runs the main looper while other threads
 * finish. tapFirst lays out the grid so its first row can be clicked. android10 and
 * refuseAllFilesAccess set up the storage cases. install must run before the activity is built,
 * since queries answer from whatever photos holds at that moment.
 */
package com.talvalia.myphototext;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media provider that Robolectric lacks (the host's part): the photos a test lists, newest
 * first, each with its file path, and images inserted by the app; pictures with their recognised
 * text written beside them; and a wait for work that other threads hand to the main thread.
 */
public class TestMedia extends ContentProvider {

    /**
     * Static and shared by every test in the JVM. install clears it, and Uri segment n always
     * means photos.get(n).
     */
    static final List<String> photos = new ArrayList<>();

    /** Registers the provider with the listed photos; returns the Uri of the first. */
    static Uri install(String... paths) {
        photos.clear();
        for (String path : paths) {
            photos.add(path);
        }
        // Registering under the media authority routes content-resolver calls for MediaStore Uris
        // to this class.
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
        // Always ends in 0, even with no paths, so it only resolves when at least one path was
        // given.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0");
    }

    /** A w x h picture of one colour at path, with text (if any) in path + ".txt". */
    static String picture(File dir, String name, int w, int h, int color, String text) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (text != null) {
            // The sidecar name appends .txt to the whole path, for example page.png.txt.
            Files.write(new File(file.getPath() + ".txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep give other threads about ten seconds. The
        // final assertion fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the photo grid to list one photo and taps it. */
    static void tapFirst(RecyclerView list) throws InterruptedException {
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates view holders only during layout. Without this measure and layout,
        // the holder at position 0 would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** The app runs as on Android 10, which has no all-files access. */
    static void android10() {
        // Overwrites the static SDK_INT with Q, so the app's version branches take the pre-Android
        // 11 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
    }

    /** External storage exists, and the app is refused all-files access to it. */
    static void refuseAllFilesAccess() {
        ShadowEnvironment.addExternalDir("ext0");
        Context app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED on the manage-external-storage op for this uid and package makes an
        // all-files-access check report refusal.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Only the DATA column is returned, whatever projection is asked for. Selection and sort
        // are ignored, so rows follow list order.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        String last = uri.getLastPathSegment();
        // A numeric last segment such as .../media/0 selects one row, and an index past the end
        // throws IndexOutOfBoundsException. The collection Uri ends in media, so it lists every
        // photo.
        if (last.matches("\\d+")) {
            cursor.addRow(new Object[]{photos.get(Integer.parseInt(last))});
        } else {
            for (String path : photos) {
                cursor.addRow(new Object[]{path});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            // Each insert gets a new empty temp file that the app then writes through openFile.
            // The file is deleted when the JVM exits.
            File file = File.createTempFile("insert", ".jpg");
            file.deleteOnExit();
            photos.add(file.getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Returns the new entry's index, so after install() with no paths the first insert returns
        // .../0.
        return Uri.withAppendedPath(uri, String.valueOf(photos.size() - 1));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // parseMode turns the mode string, such as "r" or "w", into ParcelFileDescriptor flags.
        return ParcelFileDescriptor.open(new File(photos.get(Integer.parseInt(uri.getLastPathSegment()))),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // delete and update change nothing and report zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
