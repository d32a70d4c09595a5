/*
 * Replaces MediaStore.Images.Media.getBitmap in tests that load this shadow, so the bitmap is
 * decoded from the bytes the content resolver opens for the Uri.
 */
package com.jallenia.customera.moudle;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * MediaStore's image loading as on a device (Robolectric's own answers a blank stand-in bitmap).
 */
@Implements(MediaStore.Images.Media.class)
public class ModulesMediaShadow {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        // The stream is closed once decoding ends, even if decoding throws.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
