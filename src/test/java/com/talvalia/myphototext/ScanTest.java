/*
 * Exercises the scan path with real pixel data, since native graphics mode is on. CropActivity
 * rotates and saves a crop. CameraResultActivity then filters it, saves it as PNG under external
 * storage and shares it through the fake media provider. shown reads the bitmap behind an
 * ImageView, and result opens the result screen for a path or for none. Other tests cover saving
 * on Android 10, the guards when no picture is loaded or access is refused, and the confirmation
 * before leaving.
 */
package com.talvalia.myphototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Throws ClassCastException if the view holds anything other than a BitmapDrawable.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * A null path opens the screen with no picture, which the guard tests rely on.
     */
    private CameraResultActivity result(String path) {
        return Robolectric.buildActivity(CameraResultActivity.class, new Intent().putExtra("imgresult", path))
                .setup().get();
    }

    /** Rotate and crop a picked picture, then filter, save and share the crop. */
    @Test
    public void cropFilterSaveAndShare() throws Exception {
        ShadowEnvironment.addExternalDir("ext0");
        String picked = TestMedia.picture(folder.getRoot(), "doc.png", 60, 40, Color.rgb(120, 80, 40), null);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent().putExtra("cropimage", picked))
                .setup().get();
        // Left and right turns cancel in pairs, so after these four clicks the width is back to
        // 60.
        for (int id : new int[]{R.id.re_left, R.id.re_right, R.id.re_left, R.id.re_right}) {
            crop.findViewById(id).performClick();
        }
        assertEquals(60, shown(crop.findViewById(R.id.iv_crop)).getWidth());
        // One more right turn swaps the sides, so 60 x 40 becomes 40 x 60.
        crop.findViewById(R.id.re_right).performClick();
        Bitmap rotated = shown(crop.findViewById(R.id.iv_crop));
        assertEquals(40, rotated.getWidth());
        assertEquals(60, rotated.getHeight());
        crop.findViewById(R.id.re_ok).performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(CameraResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(crop.isFinishing());
        String saved = next.getStringExtra("imgresult");
        // The decoded crop keeps the full rotated size, so ok with no selection saves the whole
        // image.
        Bitmap cropped = BitmapFactory.decodeFile(saved);
        assertEquals(40, cropped.getWidth());
        assertEquals(60, cropped.getHeight());

        CameraResultActivity camera = result(saved);
        ImageView image = camera.findViewById(R.id.img_result_show);
        // (20, 30) is the centre of the 40 x 60 crop, read before any filter is applied.
        int pixel = cropped.getPixel(20, 30);
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        camera.findViewById(R.id.re_img3).performClick();
        // Red, green and blue are weighted 0.3, 0.59 and 0.11 and the sum is truncated. A pixel of
        // (120, 80, 40) gives 36 + 47.2 + 4.4 = 87.6, so rgb(87, 87, 87).
        int grey = (int) (r * 0.3f + g * 0.59f + b * 0.11f);
        assertEquals(Color.rgb(grey, grey, grey), shown(image).getPixel(20, 30));
        // The expectation is built from the unfiltered channels, not the grey ones, so each filter
        // starts from the crop. For example, (120, 80, 40) becomes (210, 170, 130).
        camera.findViewById(R.id.re_img1).performClick();
        assertEquals(Color.rgb(r + 90, g + 90, b + 90), shown(image).getPixel(20, 30));

        camera.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_picture).performClick();
        // The save reports its path only through a toast, so the looper is run until a toast with
        // that prefix appears. The path is then cut out after the prefix.
        TestMedia.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到："));
        File png = new File(ShadowToast.getTextOfLatestToast().substring("已保存到：".length()));
        // The folder is sdcard/Matter inside the external storage directory, not at its root.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "sdcard/Matter"), png.getParentFile());
        // The name is an eight-digit date, then hour, minute and second, then three millisecond
        // digits.
        assertTrue(png.getName().matches("Image-\\d{8}-\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.png"));
        assertEquals(Color.rgb(r + 90, g + 90, b + 90), BitmapFactory.decodeFile(png.getPath()).getPixel(20, 30));
        camera.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_picture).performClick();
        // A second save must name a different file and leave the first in place, so saves do not
        // overwrite each other.
        TestMedia.waitFor(() -> !ShadowToast.getTextOfLatestToast().endsWith(png.getName()));
        assertTrue(png.exists());

        // Clears the photo list, so the image the share inserts becomes index 0, and the stream
        // Uri's last segment indexes its temp file.
        TestMedia.install();
        camera.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_picture).performClick();
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Width 40 shows that the shared image is the rotated crop.
        assertEquals(40, BitmapFactory.decodeFile(TestMedia.photos.get(Integer.parseInt(stream.getLastPathSegment())))
                .getWidth());
    }

    @Test
    public void savesBelowAndroid11WithoutAskingForAllFilesAccess() throws Exception {
        // No external directory is added and SDK_INT is Android 10. The save is still expected to
        // finish without an access prompt.
        TestMedia.android10();
        CameraResultActivity camera = result(TestMedia.picture(folder.getRoot(), "old.png", 20, 10, Color.BLUE, null));
        camera.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_picture).performClick();
        TestMedia.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到："));
    }

    @Test
    public void filtersShareAndSaveNeedAPictureAndSaveNeedsAllFilesAccess() {
        ShadowEnvironment.addExternalDir("ext0");
        CameraResultActivity empty = result(null);
        // With no picture loaded, each filter click must not throw.
        for (int filter : new int[]{R.id.re_img1, R.id.re_img2, R.id.re_img3}) {
            empty.findViewById(filter).performClick();
        }
        empty.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_picture).performClick();
        assertEquals("请先扫描图片", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion proves that save shows its own toast rather than re-reading
        // the share toast.
        ShadowToast.reset();
        empty.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_picture).performClick();
        assertEquals("请先扫描图片", ShadowToast.getTextOfLatestToast());

        // With access refused, save on the same empty screen shows the request dialog instead of
        // the no-picture toast, so the access check comes first.
        TestMedia.refuseAllFilesAccess();
        empty.findViewById(R.id.re_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_picture).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("去允许", ((Button) ask.findViewById(R.id.dialog_yes)).getText().toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CameraResultActivity camera = result(null);
        camera.findViewById(R.id.no_back).performClick();
        // No keeps the screen open; yes finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_no).performClick();
        assertFalse(camera.isFinishing());
        camera.findViewById(R.id.no_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        assertTrue(camera.isFinishing());
    }
}
