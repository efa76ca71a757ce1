/*
 * Runs PhotoTranslateActivity against a local PicTranslateServer, whose URL is handed over through
 * the PicTranslate.URL_PROPERTY system property. Every test calls serve first, because stop relies
 * on server being set. The server records the last query's parameters, which tests compare with
 * the chosen languages. Tests cover a photo tapped in PhotoActivity1's grid and a change of target
 * language. They also cover a server built with another key, which leads to the failure toast and
 * closing once the looper clock passes ten seconds, and offline mode, which only toasts.
 */
package com.talvalia.myphototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvalia.myphototext.translate.PicTranslate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import picserver.PicTranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced by each serve call; lastQuery stays null until a request arrives.
     */
    private PicTranslateServer server;

    private void serve(String key) throws Exception {
        // Any key other than SECURITY_KEY makes the tests expect a refused answer.
        server = new PicTranslateServer(0, PhotoTranslateActivity.APP_ID, key);
        System.setProperty(PicTranslate.URL_PROPERTY, server.url());
    }

    @After
    public void stop() {
        // Throws NullPointerException if the test never called serve. Clearing the property keeps
        // the URL out of later tests.
        server.stop();
        System.clearProperty(PicTranslate.URL_PROPERTY);
    }

    private PhotoTranslateActivity translate() throws Exception {
        // No text sidecar is written, so only the server produces the translation.
        String path = TestMedia.picture(folder.getRoot(), "menu.png", 60, 40, Color.RED, null);
        return Robolectric.buildActivity(PhotoTranslateActivity.class, new Intent().putExtra("image2", path))
                .setup().get();
    }

    /** A photo tapped in the grid comes back from the server and shows as the translation. */
    @Test
    public void tappedPhotoIsTranslated() throws Exception {
        serve(PhotoTranslateActivity.SECURITY_KEY);
        TestMedia.install(TestMedia.picture(folder.getRoot(), "sign.png", 60, 40, Color.RED, null));
        PhotoActivity1 grid = Robolectric.buildActivity(PhotoActivity1.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.get_picture_recyclerview1);
        TestMedia.tapFirst(list);
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoTranslateActivity.class.getName(), open.getComponent().getClassName());

        PhotoTranslateActivity screen = Robolectric.buildActivity(PhotoTranslateActivity.class, open).setup().get();
        // The request runs on another thread, so waiting on the toast both runs the main looper
        // and gives the reply time to arrive.
        TestMedia.waitFor(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first request sends source auto and target en.
        assertEquals("auto", server.lastQuery.get("from"));
        assertEquals("en", server.lastQuery.get("to"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.tran_imageview)).getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.re_photo_tran).getVisibility());
    }

    @Test
    public void anotherTargetLanguageIsSent() throws Exception {
        serve(PhotoTranslateActivity.SECURITY_KEY);
        PhotoTranslateActivity screen = translate();
        TestMedia.waitFor(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so the next wait needs a fresh success toast from the second request.
        ShadowToast.reset();
        screen.findViewById(R.id.languageSelectTo2).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Item 20 is expected to set the label asserted below and send to=hu.
        shadowOf(languages).clickOnItem(20);
        assertEquals("匈牙利语", ((TextView) screen.findViewById(R.id.languageSelectTo2)).getText().toString());
        TestMedia.waitFor(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("hu", server.lastQuery.get("to"));
    }

    @Test
    public void refusedAnswerAfterASuccessStillTimesOut() throws Exception {
        serve(PhotoTranslateActivity.SECURITY_KEY);
        PhotoTranslateActivity screen = translate();
        TestMedia.waitFor(() -> "翻译成功".equals(ShadowToast.getTextOfLatestToast()));
        // The replacement server holds a different key, so its answer to the language change is
        // refused even though the first request succeeded.
        server.stop();
        serve("another key");
        screen.findViewById(R.id.languageSelectTo2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        TestMedia.waitFor(() -> server.lastQuery != null);
        // Gives the refused reply time to reach the app. idleFor then runs eleven seconds of
        // delayed main-thread work, which is expected to show the failure toast and finish the
        // screen.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals("翻译失败，请重试...", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedAnswerLeavesTheTimeoutToCloseTheScreen() throws Exception {
        serve("another key");
        PhotoTranslateActivity screen = translate();
        TestMedia.waitFor(() -> server.lastQuery != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        assertEquals("翻译失败，请重试...", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineOnlyToasts() throws Exception {
        serve(PhotoTranslateActivity.SECURITY_KEY);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PhotoTranslateActivity screen = translate();
        // The offline toast appears during setup, before any request is sent.
        assertEquals("噢哦，网络没有连接上哦", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS);
        // Even after eleven seconds, no query reached the server and the screen stayed open, so
        // offline mode starts no timeout.
        assertNull(server.lastQuery);
        assertFalse(screen.isFinishing());
        ShadowToast.reset();
        screen.findViewById(R.id.languageSelectTo2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("噢哦，网络没有连接上哦", ShadowToast.getTextOfLatestToast());
    }
}
