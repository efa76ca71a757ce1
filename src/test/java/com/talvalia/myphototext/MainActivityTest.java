/*
 * Drives MainActivity under Robolectric and checks where each home button leads. tap clicks a view
 * and takes the next activity the shadow recorded, so each call sees only the launch caused by
 * that click. Four buttons open a screen directly, and four open the image picker. A picked result
 * fed back through receiveResult must reach the bank-card screen, while a cancelled pick starts
 * nothing.
 */
package com.talvalia.myphototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance per test, so every test gets its own activity that is already
     * created, started and resumed.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity home = controller.get();

    private Intent tap(int id) {
        home.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue and returns null when the click
        // launched nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachEntryStartsItsScreen() {
        assertEquals(PhotoActivity.class.getName(), tap(R.id.btn_photo).getComponent().getClassName());
        assertEquals(PhotoActivity1.class.getName(), tap(R.id.btn_translate).getComponent().getClassName());
        assertEquals(OpinionActivity.class.getName(), tap(R.id.btn_about).getComponent().getClassName());
        assertEquals(RecomentActivity.class.getName(), tap(R.id.btn_recommend).getComponent().getClassName());
        for (int id : new int[]{R.id.btn_bankcard, R.id.btn_driver, R.id.btn_license, R.id.btn_scan}) {
            Intent pick = tap(id);
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        }
    }

    @Test
    public void pickedPhotoReachesTheBankCardScreen() throws Exception {
        String path = TestMedia.picture(folder.getRoot(), "card.png", 40, 25, Color.BLUE, null);
        ShadowActivity shadow = shadowOf(home);
        Intent pick = tap(R.id.btn_bankcard);
        // install returns the Uri ending in 0, and the fake provider's query resolves it back to
        // path, which the activity is expected to pass on as the extra.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestMedia.install(path)));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(OCRBankCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("imagebankcard"));

        // A cancelled pick with null data must not start a screen.
        shadow.receiveResult(tap(R.id.btn_scan), Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
    }
}
