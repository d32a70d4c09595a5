/*
 * Tests the "ocr" module and IDCardDetectActivity. The first test covers a refused licence,
 * answered with 9701 for setLicense, againLicense and ocrOpenCamera. The second covers the camera
 * permission dialogs, answered 7001, 7002 and 7003. The third drives a capture screen with a
 * synthetic NV21 preview frame until it finishes, then feeds its result intent back under request
 * code 20009 to read a base64 card image. The last two tests check how the screen starts and lays
 * out.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;

import com.jallenia.customera.component.ComponentPage;
import com.jallenia.customera.IDCardDetectActivity;
import com.jallenia.customera.utils.ICamera;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IdCardModuleTest {

    /**
     * Replies are JSON strings, and this reads the code of the latest one.
     */
    private static String code(ComponentPage.Answers reply) throws Exception {
        return new JSONObject((String) reply.last()).getString("code");
    }

    @Test
    public void theLicenceIsRefusedAndNoCaptureOpens() throws Exception {
        ModulesPage page = new ModulesPage();
        ComponentPage.Answers license = new ComponentPage.Answers();
        page.call("ocr", "setLicense", license);
        // Idling lets any answer posted to the main looper arrive before the code is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9701", code(license));

        ComponentPage.Answers again = new ComponentPage.Answers();
        page.call("ocr", "againLicense", "1", again);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9701", code(again));

        // Camera permission is granted, so this refusal cannot come from permissions. The answer
        // is still 9701 and no activity is started.
        page.grant(Manifest.permission.CAMERA);
        ComponentPage.Answers open = new ComponentPage.Answers();
        page.call("ocr", "ocrOpenCamera", "{\"flag\":\"back\"}", open);
        assertEquals("9701", code(open));
        assertNull(page.started());
        // Another module's result (a camera shot) is not the scan's: no second answer.
        page.result(1001, null);
        assertEquals(1, open.values.size());
    }

    @Test
    public void aRefusedCameraAnswersItsCode() throws Exception {
        ModulesPage page = new ModulesPage();
        // Denied for good: the settings offer, then cancel.
        ComponentPage.Answers cancelled = new ComponentPage.Answers();
        page.call("ocr", "ocrOpenCamera", "{\"flag\":\"front\"}", cancelled);
        // Positive on the module's dialog leads to the system permission request. That request is
        // denied, and the negative button then closes the settings offer.
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.answerPermissionRequest(false);
        page.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("7001", code(cancelled));

        // Denied once: the system may still ask again.
        ComponentPage.Answers denied = new ComponentPage.Answers();
        page.call("ocr", "ocrOpenCamera", "{\"flag\":\"front\"}", denied);
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The rationale flag is set before the denial, and this denial answers 7002.
        shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        page.answerPermissionRequest(false);
        assertEquals("7002", code(denied));

        // Asked again after a denial: the rationale.
        ComponentPage.Answers rationale = new ComponentPage.Answers();
        page.call("ocr", "ocrOpenCamera", "{\"flag\":\"front\"}", rationale);
        // The rationale flag is still true from the case before, so the positive press alone
        // answers 7003.
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("7003", code(rationale));
    }

    @Test
    public void theCaptureScreenReturnsTheCardImage() throws Exception {
        // Camera permission is granted app-wide, and a back camera with orientation 90 is
        // registered as camera 0.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IDCardDetectActivity.class)
                .putExtra("cartType", true).putExtra("isVertical", true);
        ActivityController<IDCardDetectActivity> controller = Robolectric.buildActivity(IDCardDetectActivity.class, start).setup();
        IDCardDetectActivity screen = controller.get();
        // The surface is handed over directly. Idling 100 ms lets queued main-thread work run
        // before the camera field is read.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // A preview frame (NV21) with a card-like pattern: light and dark stripes.
        java.lang.reflect.Field cameraField = IDCardDetectActivity.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        ICamera camera = (ICamera) cameraField.get(screen);
        int width = camera.cameraWidth;
        int height = camera.cameraHeight;
        // NV21 holds width*height luma bytes plus half as many chroma bytes. For 640x480 that is
        // 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            // Columns alternate in 40-pixel bands: columns 0-39 get 200, columns 40-79 get 40, and
            // so on.
            frame[i] = (byte) (((i % width) / 40) % 2 == 0 ? 200 : 40);
        }
        // Chroma 128 is the neutral midpoint, which keeps the frame grey.
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        screen.onPreviewFrame(frame, null);
        // Polls the main looper for up to 10 s until the screen finishes, then reads its result
        // intent.
        long end = System.currentTimeMillis() + 10000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent result = shadowOf(screen).getResultIntent();
        byte[] card = result.getByteArrayExtra("idcardimg_bitmap");
        assertNotNull(BitmapFactory.decodeByteArray(card, 0, card.length));
        // The portrait bytes are only checked to be present, not decoded.
        assertNotNull(result.getByteArrayExtra("portraitimg_bitmap"));

        ModulesPage page = new ModulesPage();
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("ocr", "setLicense", reply);
        shadowOf(Looper.getMainLooper()).idle();
        // The scan result under 20009 answers the pending setLicense reply with code "0" and a
        // base64 image.
        page.result(20009, result);
        JSONObject answer = new JSONObject((String) reply.last());
        assertEquals("0", answer.getString("code"));
        byte[] image = Base64.decode(answer.getString("base64"), Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The decoded card image must be exactly 900 by 600.
        assertTrue(decoded.getWidth() == 900 && decoded.getHeight() == 600);
    }

    private static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void theCaptureScreenClosesWithoutTheCameraAndOpensWithoutExtras() {
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IDCardDetectActivity.class)
                .putExtra("cartType", true).putExtra("isVertical", true);
        // Without the camera permission granted, the screen is already finishing after setup.
        assertTrue(Robolectric.buildActivity(IDCardDetectActivity.class, start).setup().get().isFinishing());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With permission and no extras, the screen stays open and shows its guide layout.
        IDCardDetectActivity plain = Robolectric.buildActivity(IDCardDetectActivity.class).setup().get();
        assertTrue(!plain.isFinishing());
        assertEquals(android.view.View.VISIBLE, plain.findViewById(com.jallenia.customera.R.id.idcardscan_cn_layout_guide).getVisibility());
    }

    @Test
    public void theLandscapeScreenKeepsItsPreviewSize() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IDCardDetectActivity.class)
                .putExtra("cartType", false).putExtra("isVertical", false);
        IDCardDetectActivity screen = Robolectric.buildActivity(IDCardDetectActivity.class, start).setup().get();
        // A landscape surface, 1280 by 720, paired with the false extras.
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.view.View preview = screen.findViewById(com.jallenia.customera.R.id.idcardscan_cn_layout_surface);
        // The preview must keep a positive layout height after the surface arrives.
        assertTrue(preview.getLayoutParams().height > 0);
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
    }
}
