/*
 * Checks openBrowser in two cases. When no app handles the link it starts nothing and shows a
 * toast; otherwise it starts a chooser wrapping a view intent for the link. A browser is made
 * known by resolving a view intent for that exact link.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXNaviDownloadModuleTest {

    /** Makes a browser that handles http links known to the package manager. */
    static void installBrowser(ModulesPage page) {
        // Only this exact http link resolves to the browser; other links stay unhandled.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(page.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/app.apk")), browser);
    }

    @Test
    public void openBrowserOffersTheBrowsersForTheLink() {
        ModulesPage page = new ModulesPage();
        // With no browser nothing is started, and the toast text is read only after the main
        // looper has run.
        page.call("nav-download", "openBrowser", "http://127.0.0.1/app.apk");
        assertNull(page.started());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请下载浏览器", ShadowToast.getTextOfLatestToast());

        installBrowser(page);
        page.call("nav-download", "openBrowser", "http://127.0.0.1/app.apk");
        // The chooser's EXTRA_INTENT carries the view intent with the link unchanged.
        Intent chooser = page.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());
    }
}
