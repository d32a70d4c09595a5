package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;

import com.jallenia.customera.component.ComponentPage;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.jallenia.customera.R;
import com.jallenia.customera.ScanQrActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ModulesMediaShadow.class)
public class WXQRModuleTest {
    private ModulesPage page;

    @Before
    public void setUp() {
        page = new ModulesPage();
        page.grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String decode(Bitmap bitmap) {
        HmsScan[] scans = ScanUtil.decodeWithBitmap(null, bitmap,
                new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());
        return scans.length == 0 ? null : scans[0].getOriginalValue();
    }

    /** Opens the scan screen the way the module does and answers the module with what it returns. */
    private ComponentPage.Answers scan(java.util.function.Consumer<ScanQrActivity> user) {
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("qr-code", "scanQRcode", reply);
        ShadowActivity.IntentForResult request = page.startedForResult();
        ScanQrActivity screen = Robolectric.buildActivity(ScanQrActivity.class, request.intent).setup().get();
        user.accept(screen);
        assertTrue(screen.isFinishing());
        page.result(request.requestCode, shadowOf(screen).getResultIntent());
        return reply;
    }

    @Test
    public void scanQRcodeAnswersWhatTheScanScreenReturns() throws Exception {
        assertEquals("https://127.0.0.1/pay?id=7",
                scan(screen -> screen.onResult(new HmsScan[]{new HmsScan("https://127.0.0.1/pay?id=7")})).last());

        JSONObject payment = new JSONObject((String) scan(screen -> screen.findViewById(R.id.lay_payment_code).performClick()).last());
        assertEquals(0, payment.getInt("code"));
        assertEquals("1", payment.getString("msg"));
        JSONObject harvest = new JSONObject((String) scan(screen -> screen.findViewById(R.id.lay_harvest_code).performClick()).last());
        assertEquals("2", harvest.getString("msg"));

        assertEquals("", scan(screen -> screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))).last());
        JSONObject failed = new JSONObject((String) scan(screen -> screen.onResult(new HmsScan[0])).last());
        assertEquals(-1, failed.getInt("code"));
    }

    @Test
    public void scanQRcodeAfterTheRationaleWaitsForTheScan() {
        shadowOf(page.activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("qr-code", "scanQRcode", reply);
        page.pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        page.pressDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        page.answerPermissionRequest(true);
        assertEquals(10030, page.startedForResult().requestCode);
        assertEquals(0, reply.values.size());
    }

    @Test
    public void scanQRcodeReadsTheCodeOfAnAlbumImage() throws Exception {
        ModulesMediaProvider media = ModulesMediaProvider.install();
        Bitmap code = ScanUtil.buildBitmap("album code 42", HmsScan.QRCODE_SCAN_TYPE, 300, 300, null);
        Uri picture = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        try (FileOutputStream out = new FileOutputStream(media.file(picture))) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ComponentPage.Answers reply = scan(screen -> {
            screen.findViewById(R.id.lay_album).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        });
        assertEquals("album code 42", reply.last());
    }

    private Bitmap answered(ComponentPage.Answers reply, String folder) throws Exception {
        JSONObject answer = new JSONObject((String) reply.last());
        byte[] image = Base64.decode(answer.getString("base64"), Base64.DEFAULT);
        File file = new File(answer.getString("path"));
        assertEquals(folder, file.getParentFile().getName());
        assertTrue(file.exists());
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    @Test
    public void theMadeCodesDecodeBackToTheContent() throws Exception {
        ComponentPage.Answers qr = new ComponentPage.Answers();
        page.call("qr-code", "createQRCode", "合同编号 2026-0042", qr);
        assertEquals("合同编号 2026-0042", decode(answered(qr, "tempQR")));

        ComponentPage.Answers sizedQr = new ComponentPage.Answers();
        page.call("qr-code", "createQRCodeWithSize", "https://127.0.0.1/c/42", 300, sizedQr);
        Bitmap sized = answered(sizedQr, "tempQR");
        assertEquals(300, sized.getWidth());
        assertEquals("https://127.0.0.1/c/42", decode(sized));

        ComponentPage.Answers bar = new ComponentPage.Answers();
        page.call("qr-code", "createBarCode", "LC20260042", bar);
        Bitmap barcode = answered(bar, "tempBarQR");
        assertEquals(600, barcode.getWidth());
        assertEquals("LC20260042", decode(barcode));

        ComponentPage.Answers sizedBar = new ComponentPage.Answers();
        page.call("qr-code", "createBarCodeWithSize", "LC20260043", 400, 160, sizedBar);
        assertEquals("LC20260043", decode(answered(sizedBar, "tempBarQR")));

        ComponentPage.Answers empty = new ComponentPage.Answers();
        page.call("qr-code", "createQRCode", "", empty);
        assertEquals("", empty.last());
        // Empty content or no size is refused before the last codes made are cleared.
        page.call("qr-code", "createBarCodeWithSize", "", 400, 160, empty);
        page.call("qr-code", "createQRCodeWithSize", "", 300, empty);
        assertTrue(new File(new JSONObject((String) sizedBar.last()).getString("path")).exists());
        assertTrue(new File(new JSONObject((String) sizedQr.last()).getString("path")).exists());
        assertEquals(java.util.Arrays.asList("", "", ""), empty.values);
    }
}
