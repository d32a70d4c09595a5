/*
 * Checks the camera module's three page calls end to end: startCamera, startGallery with its crop
 * step, and savePhotoToCamera. Each test calls the module through a ModulesPage and finds the
 * capture, pick or crop intent it started for a result. It then writes the image that screen would
 * have produced and hands the result back through the instance, and the answer the callback got is
 * decoded and measured. Media store access goes through the ModulesMediaProvider installed before
 * each test, whose rows and files the tests write and read directly.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.jallenia.customera.component.ComponentPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModulesMediaShadow.class)
public class WXCameraModuleTest {
    private ModulesPage page;
    private ModulesMediaProvider media;

    @Before
    public void setUp() {
        // Installed before the page exists; the failure case of savePhotoToCamera later puts its
        // own provider under the same authority.
        media = ModulesMediaProvider.install();
        // Storage is reported mounted and all three permissions are granted up front, so the tests
        // using this page reach the camera and gallery screens without a rationale dialog or a
        // permission request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = new ModulesPage();
        page.grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Encodes a single-colour bitmap as a JPEG at quality 100, so a decoded answer can be checked
     * by its size: jpeg(640, 480, ...) decodes back to 640 by 480.
     */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Parent directories are made first, so writing a media file or crop output under a directory
     * not yet on disk does not fail.
     */
    static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Reads the callback's latest answer as JSON, fails unless isSuccess is "1", and decodes its
     * base64 image; because it reads last(), a reused Answers yields the most recent call's image.
     */
    private static Bitmap imageOf(ComponentPage.Answers reply) throws Exception {
        JSONObject answer = new JSONObject((String) reply.last());
        assertEquals("1", answer.getString("isSuccess"));
        byte[] image = Base64.decode(answer.getString("imgBase64"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @Test
    public void startCameraAnswersThePhotoTaken() throws Exception {
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("weex-camera", "startCamera", reply);
        ShadowActivity.IntentForResult capture = page.startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: the photo is written to the file behind the output URI the module
        // passed, before the result is handed back with no data.
        write(media.file(output), jpeg(640, 480, Color.BLUE));

        page.result(capture.requestCode, null);
        Bitmap photo = imageOf(reply);
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
        // The answer's imgPath names a file that exists on disk.
        assertTrue(new File(new JSONObject((String) reply.last()).getString("imgPath")).exists());

        // A capture whose media row names no file (no EXIF to read).
        page.call("weex-camera", "startCamera", reply);
        output = page.startedForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(media.file(output), jpeg(64, 48, Color.BLUE));
        // The media row is reached by the URI's id minus one and its DATA column cleared; the
        // answer is still the 64-wide image.
        media.rows.get((int) ContentUris.parseId(output) - 1).putNull(MediaStore.Images.Media.DATA);
        // Answered under request code 1001 without reading the started intent's code; the same
        // reply object is reused, so imageOf reads this second answer.
        page.result(1001, null);
        assertEquals(64, imageOf(reply).getWidth());
    }

    @Test
    public void aGalleryPickAfterTheRationaleAndACropAfterARestart() throws Exception {
        ModulesPage fresh = new ModulesPage();
        // This application is the one setUp granted to, so these denials take those grants back;
        // with the rationale flag on for CAMERA, startGallery shows dialogs first.
        shadowOf(fresh.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(fresh.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ComponentPage.Answers reply = new ComponentPage.Answers();
        fresh.call("weex-camera", "startGallery", reply);
        // Two dialogs are confirmed in turn before the system permission request is granted; the
        // page gets no answer yet, and the gallery pick is started with request code 1002.
        fresh.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        fresh.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        fresh.answerPermissionRequest(true);
        assertEquals(0, reply.values.size());
        assertEquals(1002, fresh.startedForResult().requestCode);

        // The process was restarted while the crop screen ran: no crop file is known.
        java.lang.reflect.Field crop = WXCameraModule.class.getDeclaredField("cropPictureTempUri");
        crop.setAccessible(true);
        crop.set(null, null);
        fresh.result(1003, null);
        assertEquals("未获取到图片", new JSONObject((String) reply.last()).getString("error"));
    }

    @Test
    public void startGalleryAnswersThePickedImageCropped() throws Exception {
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("weex-camera", "startGallery", reply);
        ShadowActivity.IntentForResult pick = page.startedForResult();
        // The picked image is a new media row whose file holds an 800 by 600 picture; the 200-wide
        // answer later shows the image came from the crop output, not this file.
        Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        write(media.file(picked), jpeg(800, 600, Color.GREEN));
        page.result(pick.requestCode, new Intent().setData(picked));

        // The pick's result makes the module start the crop screen on the picked URI, with outputX
        // 200 and an output URI that is a plain file path.
        ShadowActivity.IntentForResult crop = page.startedForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        Uri cropped = crop.intent.getParcelableExtra("output");
        write(new File(cropped.getPath()), jpeg(200, 200, Color.GREEN));
        page.result(crop.requestCode, null);

        Bitmap image = imageOf(reply);
        assertEquals(200, image.getWidth());
        // imgPath names the crop output file itself.
        assertEquals(new File(cropped.getPath()).getAbsolutePath(),
                new JSONObject((String) reply.last()).getString("imgPath"));
    }

    @Test
    public void savePhotoToCameraStoresThePicture() throws Exception {
        ComponentPage.Answers reply = new ComponentPage.Answers();
        // NO_WRAP keeps the base64 on one line; this call answers the plain strings "success" or
        // "fail" rather than JSON.
        String photo = Base64.encodeToString(jpeg(120, 90, Color.RED), Base64.NO_WRAP);
        page.call("weex-camera", "savePhotoToCamera", photo, reply);
        assertEquals("success", reply.last());
        // The first media row gets a DISPLAY_NAME starting with IMG_, and the file behind id 1
        // decodes to the 120-pixel-wide picture.
        assertTrue(media.rows.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("IMG_"));
        Bitmap saved = BitmapFactory.decodeFile(media.file(1).getPath());
        assertEquals(120, saved.getWidth());

        // The media store refuses the picture.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ModulesMediaProvider() {
            @Override
            public Uri insert(Uri uri, android.content.ContentValues values) {
                return null;
            }
        });
        page.call("weex-camera", "savePhotoToCamera", photo, reply);
        assertEquals("fail", reply.last());
    }
}
