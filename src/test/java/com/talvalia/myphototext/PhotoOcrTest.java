/*
 * Checks the OCR flow: a photo listed by the fake media provider is tapped in PhotoActivity's
 * grid, and OCRPhotoActivity shows its recognised text. Copy, share and save then act on that
 * text. The expected text is the one TestMedia.picture writes beside the image. The result arrives
 * through the main looper, so tests idle it before reading the field. Saving is checked with
 * all-files access granted, on Android 10, and with access refused, which must lead to the
 * settings screen.
 */
package com.talvalia.myphototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoOcrTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The grid lists the photo; its tap opens OCRPhotoActivity, which recognises the text. */
    @Test
    public void tappedPhotoIsRecognisedCopiedAndShared() throws Exception {
        // The sidecar holds an empty line, and the assertions below expect it dropped, so the
        // field and the copied and shared text have one newline between the two lines.
        String path = TestMedia.picture(folder.getRoot(), "page.png", 60, 80, Color.WHITE, "第一行\n\nsecond line\n");
        TestMedia.install(path);
        PhotoActivity grid = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.get_picture_recyclerview1);
        TestMedia.tapFirst(list);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(OCRPhotoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(path, open.getStringExtra("image1"));

        OCRPhotoActivity ocr = Robolectric.buildActivity(OCRPhotoActivity.class, open).setup().get();
        // Running the paused main looper executes the posted recognition result before the field
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = ocr.findViewById(R.id.text_result);
        assertEquals("第一行\nsecond line\n", text.getText().toString());

        ocr.findViewById(R.id.re_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) ocr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("第一行\nsecond line\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ocr.findViewById(R.id.re_share).performClick();
        Intent chooser = shadowOf(ocr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("第一行\nsecond line\n", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyFieldIsNeitherCopiedNorShared() {
        // Built with no extras, so nothing is recognised and the field stays empty for the guard
        // toasts.
        OCRPhotoActivity ocr = Robolectric.buildActivity(OCRPhotoActivity.class).setup().get();
        ocr.findViewById(R.id.re_copy).performClick();
        assertEquals("没有可复制的内容", ShadowToast.getTextOfLatestToast());
        ocr.findViewById(R.id.re_share).performClick();
        assertEquals("没有需分享的内容", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Skips the grid by putting the picture path straight into the image1 extra.
     */
    private OCRPhotoActivity recognised() throws Exception {
        String path = TestMedia.picture(folder.getRoot(), "note.png", 30, 30, Color.WHITE, "保存这段文字\n");
        OCRPhotoActivity ocr = Robolectric.buildActivity(OCRPhotoActivity.class,
                new Intent().putExtra("image1", path)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ocr;
    }

    @Test
    public void saveWritesTheTextWhenAllFilesAccessIsGrantedOrBelowAndroid11() throws Exception {
        // Adds an external storage directory, then repeats the same save with SDK_INT lowered to
        // Android 10.
        ShadowEnvironment.addExternalDir("ext0");
        savesTheText();
        TestMedia.android10();
        savesTheText();
    }

    private void savesTheText() throws Exception {
        // Cleared so the toast checked below can only come from this save.
        ShadowToast.reset();
        OCRPhotoActivity ocr = recognised();
        File dir = new File("/sdcard/MyOcr");
        // dir.list() is null while the folder does not exist yet. The snapshot lets the test
        // single out the one file the save adds.
        Set<String> before = new HashSet<>(Arrays.asList(dir.list() == null ? new String[0] : dir.list()));
        ocr.findViewById(R.id.re_save).performClick();
        // Advances the main looper clock by a second so delayed work from the save runs before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("成功保存到/sdcard/MyOcr/", ShadowToast.getTextOfLatestToast());
        Set<String> added = new HashSet<>(Arrays.asList(dir.list()));
        added.removeAll(before);
        assertEquals(1, added.size());
        File saved = new File(dir, added.iterator().next());
        try {
            // The name is expected to be all digits with a .docx suffix, but the content is plain
            // UTF-8 text equal to the recognised text.
            assertTrue(saved.getName().matches("\\d+\\.docx"));
            assertEquals("保存这段文字\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            // Removing the file and folder lets the second run start from an empty folder again.
            saved.delete();
            dir.delete();
        }
    }

    @Test
    public void saveWithoutAllFilesAccessAsksForIt() throws Exception {
        // The refusal must be in place before the activity is built and save is clicked.
        TestMedia.refuseAllFilesAccess();
        OCRPhotoActivity ocr = recognised();
        ocr.findViewById(R.id.re_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Yes in the request dialog is expected to open the all-files-access settings screen.
        dialog.findViewById(R.id.dialog_yes).performClick();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(ocr).getNextStartedActivity().getAction());
    }
}
