/*
 * Serves a 50,000-byte body from a loopback HTTP server and calls weex-versionupdate's
 * updateVersion with its URL, following the download through the dialog's NumberProgressBar. It
 * waits until the module starts an activity. It then checks for a view intent for an APK through
 * the app's FileProvider, checks the saved file's bytes and the last progress reports, and checks
 * that the dialog closes within a second.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.jallenia.customera.R;
import com.jallenia.customera.widget.NumberProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateModuleTest {

    @Test
    public void updateVersionDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        byte[] apk = new byte[50000];
        // A fixed seed gives the same bytes on every run, so a failure repeats.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        // FileProvider keeps each authority's folders from its first use, and each test has its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The private static cache is cleared by reflection so that the path roots are read again
        // for this test's storage.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // The device's storage: the public folders lie under the storage root, as on a phone.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Marks the Downloads folder's storage as mounted, as a writable phone would report it.
        ShadowEnvironment.setExternalStorageState(downloads, Environment.MEDIA_MOUNTED);
        try {
            ModulesPage page = new ModulesPage();
            page.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            page.call("weex-versionupdate", "updateVersion",
                    "{\"apkUrl\":\"" + url + "\",\"versionName\":\"2.1.0\",\"isMust\":\"false\"}");

            Dialog dialog = ShadowDialog.getLatestDialog();
            List<Integer> progress = new ArrayList<>();
            NumberProgressBar bar = dialog.findViewById(R.id.progress);
            // Records each progress value, and on completion the negative of max, so -100 marks
            // the end.
            bar.setOnProgressBarListener(new NumberProgressBar.OnProgressBarListener() {
                @Override
                public void onProgress(int current, int max) {
                    progress.add(current);
                }

                @Override
                public void onComplete(int max) {
                    progress.add(-max);
                }
            });

            Intent install = null;
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 s: each pass runs the main looper, looks for a started activity,
            // and sleeps 10 ms.
            while (install == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                install = page.started();
                Thread.sleep(10);
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.jallenia.customera.fileprovider", install.getData().getAuthority());
            // The APK is expected at wxCustomer/wxCustomer_<versionName>.apk under Downloads, here
            // with versionName 2.1.0.
            File file = new File(downloads, "wxCustomer/wxCustomer_2.1.0.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals(Integer.valueOf(-100), progress.get(progress.size() - 1));
            // The last two reports are progress 100 and then completion with max 100, stored as
            // -100.
            assertEquals(Integer.valueOf(100), progress.get(progress.size() - 2));

            // Advances the main looper by one second; the dialog must be closed by then.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertFalse(dialog.isShowing());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }
}
