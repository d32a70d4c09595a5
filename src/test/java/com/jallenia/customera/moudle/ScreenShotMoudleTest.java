/*
 * Draws a two-line chart component at 320x240 and asks the screenshot module to save the
 * component's view. It checks the result through ModulesMediaProvider: the reply is "success", the
 * row goes under Pictures/, and the file is a 320-pixel-wide image with many strongly red and blue
 * pixels from the two lines. A second provider whose insert returns null then makes the module
 * answer "fail".
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.jallenia.customera.component.ComponentPage;
import com.taobao.weex.ui.component.WXComponent;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode draws real pixels, and the colour count below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShotMoudleTest {

    @Test
    public void screenshotsSavesTheChartsPicture() throws Exception {
        ModulesMediaProvider media = ModulesMediaProvider.install();
        ModulesPage page = new ModulesPage();
        page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentPage charts = ComponentPage.open(page.activity);
        WXComponent chart = charts.create("double-line", "bgColor", "#FFFFFF", "xlabel", "一月,二月,三月",
                "dataY1", "1,2,3", "dataY2", "3,2,1", "line1Color", "#FF0000", "line2Color", "#0000FF");
        View host = chart.getHostView();
        // The host view is measured and laid out by hand so that it has a 320x240 size before the
        // module captures it.
        host.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 320, 240);

        ComponentPage.Answers reply = new ComponentPage.Answers();
        charts.instance.callModuleMethod("screenshot", "screenshots", chart.getRef(), reply);
        page.await(reply);
        assertEquals("success", reply.last());
        assertEquals("Pictures/", media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        // The first insert got id 1, so its bytes are in media-1.jpg.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(media.file(1)));
        assertEquals(320, saved.getWidth());
        int reds = 0;
        int blues = 0;
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                int pixel = saved.getPixel(x, y);
                // A pixel counts as red when red is above 200 and green and blue are below 60, and
                // blue counts the same way; more than 50 of each shows both line colours were
                // drawn.
                reds += Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60 ? 1 : 0;
                blues += Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60 ? 1 : 0;
            }
        }
        assertTrue(reds > 50 && blues > 50);

        // The media store gives no entry: nothing is saved, and the page hears so.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ModulesMediaProvider() {
            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }
        });
        ComponentPage.Answers refused = new ComponentPage.Answers();
        charts.instance.callModuleMethod("screenshot", "screenshots", chart.getRef(), refused);
        page.await(refused);
        assertEquals("fail", refused.last());
    }
}
