/*
 * Robolectric checks of the about and web screens. The about screen shows its name, version and
 * logo, and a tap on its footer link starts WebviewActivity; that intent is then used to build the
 * web screen. A last check confirms that each screen's back control finishes it.
 */
package com.talvalia.myphototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsNameVersionLogoAndOpensTheIcpPage() {
        OpinionActivity about = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        assertEquals("MyPhotoText", ((TextView) about.findViewById(R.id.tv_appname)).getText().toString());
        assertEquals("版本号：2.3.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        // A null drawable would mean the logo was never set.
        assertNotNull(((ImageView) about.findViewById(R.id.ig_logo)).getDrawable());

        about.findViewById(R.id.icp_text).performClick();
        // The started intent is captured rather than run, so the test builds the web screen from
        // it by hand to see what that intent loads.
        Intent open = shadowOf(about).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), open.getComponent().getClassName());
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, open).setup().get();
        WebView page = web.findViewById(R.id.web_view);
        assertEquals("https://beian.miit.gov.cn/", shadowOf(page).getLastLoadedUrl());
        // The link's intent leaves "makeview" out, so the page must load with scripts off.
        assertFalse(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void makeviewTurnsOnJavaScriptAndDomStorage() {
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, new Intent()
                .putExtra("makeview", true).putExtra("makeurl", "http://127.0.0.1/")).setup().get();
        WebView page = web.findViewById(R.id.web_view);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertTrue(page.getSettings().getDomStorageEnabled());
    }

    @Test
    public void backClosesEachPage() {
        // The three screens share the no_back id, so one loop checks them all; the class name
        // labels any failure.
        for (Class<? extends Activity> screen : new Class[]{OpinionActivity.class, WebviewActivity.class,
                RecomentActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            activity.findViewById(R.id.no_back).performClick();
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }
}
