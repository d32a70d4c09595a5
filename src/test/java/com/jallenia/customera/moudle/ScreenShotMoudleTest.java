package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotMoudleTest {

    /** A page element: an orange box. */
    public static class Box extends WXComponent<FrameLayout> {
        public Box(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
            super(instance, parent, data);
        }

        @Override
        protected FrameLayout initComponentHostView(Context context) {
            FrameLayout box = new FrameLayout(context);
            box.setBackgroundColor(Color.rgb(255, 128, 0));
            return box;
        }
    }

    @Test
    public void screenshotsSavesTheComponentsPicture() throws Exception {
        ModulesMediaProvider media = ModulesMediaProvider.install();
        ModulesPage page = new ModulesPage();
        page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXSDKEngine.registerComponent("modules-test-box", Box.class);
        WXComponent box = page.instance.createComponent("modules-test-box", Collections.<String, Object>emptyMap());
        View host = box.getHostView();
        host.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, 120, 80);

        ModulesPage.Reply reply = new ModulesPage.Reply();
        page.call("screenshot", "screenshots", box.getRef(), reply);
        page.await(reply);
        assertEquals("success", reply.last());
        assertEquals("Pictures/", media.rows.get(0).getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        Bitmap saved = BitmapFactory.decodeFile(media.file(1).getPath());
        assertEquals(120, saved.getWidth());
        int pixel = saved.getPixel(60, 40);
        assertTrue(Color.red(pixel) > 230 && Math.abs(Color.green(pixel) - 128) < 16 && Color.blue(pixel) < 25);
    }
}
