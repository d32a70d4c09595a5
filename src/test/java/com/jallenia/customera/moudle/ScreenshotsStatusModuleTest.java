/*
 * Registers two callbacks with screenshots_status's setScreenStatus, then inserts an image row
 * whose path and name look like a screenshot. It checks that only the later callback gets an
 * answer, code "1" with the expected message. After onActivityDestroy, a second insert sends
 * nothing more.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.jallenia.customera.component.ComponentPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotsStatusModuleTest {

    @Test
    public void setScreenStatusReportsEachScreenshot() throws Exception {
        ModulesMediaProvider media = ModulesMediaProvider.install();
        ModulesPage page = new ModulesPage();
        ComponentPage.Answers first = new ComponentPage.Answers();
        // This first callback is expected to be replaced by the second call and never answered.
        page.call("screenshots_status", "setScreenStatus", first);
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("screenshots_status", "setScreenStatus", reply);

        ContentValues screenshot = new ContentValues();
        screenshot.put(MediaStore.Images.Media.DATA, "/sdcard/Pictures/Screenshots/Screenshot_20261217.png");
        screenshot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20261217.png");
        // DATE_ADDED is in seconds and set to now, so the row reads as just added.
        screenshot.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        page.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, screenshot);
        // The insert's change notification reaches observers through the main looper, so the
        // looper is run before checking.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, reply.values.size());
        JSONObject answer = new JSONObject((String) reply.last());
        assertEquals("1", answer.getString("code"));
        assertEquals("已截屏", answer.getString("msg"));
        assertEquals(0, first.values.size());

        // The page is gone: no more answers.
        page.instance.onActivityDestroy();
        screenshot.put(MediaStore.Images.Media.DATA, "/sdcard/Pictures/Screenshots/Screenshot_20261218.png");
        page.activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, screenshot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reply.values.size());
    }
}
