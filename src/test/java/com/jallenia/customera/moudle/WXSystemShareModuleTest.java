package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;

import com.jallenia.customera.component.ComponentPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXSystemShareModuleTest {

    private static Intent shared(ModulesPage page) {
        Intent chooser = page.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareOffersTheTextAndTheImage() {
        ModulesMediaProvider media = ModulesMediaProvider.install();
        ModulesPage page = new ModulesPage();
        page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("system-share", "shareWithCallback", "{\"title\":\"租赁合同\",\"url\":\"https://127.0.0.1/c/1\"}", reply);
        Intent text = shared(page);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("租赁合同", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("租赁合同https://127.0.0.1/c/1", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("", reply.last());

        String image = Base64.encodeToString(WXCameraModuleTest.jpeg(64, 48, Color.MAGENTA), Base64.NO_WRAP);
        page.call("system-share", "share", "{\"title\":\"账单\",\"image\":\"" + image + "\"}");
        Intent picture = shared(page);
        assertEquals("image/*", picture.getType());
        Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeFile(media.file(ContentUris.parseId(stream)).getPath()));
        assertEquals("账单", picture.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anImageTheMediaStoreRefusesIsSharedFromAFile() throws Exception {
        // FileProvider keeps each authority's folders from its first use, and each test has its own.
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
                new ModulesMediaProvider() {
                    @Override
                    public Uri insert(Uri uri, android.content.ContentValues values) {
                        return null;
                    }
                });
        ModulesPage page = new ModulesPage();
        page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String image = Base64.encodeToString(WXCameraModuleTest.jpeg(64, 48, Color.MAGENTA), Base64.NO_WRAP);
        page.call("system-share", "share", "{\"image\":\"" + image + "\"}");
        Uri stream = shared(page).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.jallenia.customera.fileprovider", stream.getAuthority());
    }
}
