/*
 * Tests the document component against a local HTTP server that answers three paths: a PDF, a
 * picture and a 404. Each test creates the component on a ComponentPage and runs the main looper
 * until the file's view replaces the status label in the host view. The tests check the file saved
 * in the public Downloads directory, the kind of preview, the storage-permission notice, and that
 * an unsaved file goes away with its component while a failed request writes nothing. After each
 * test the server is stopped and the core runtime's screens are finished.
 */
package com.jallenia.customera.component;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tech.belnevex.core.CoreRuntimeTestSupport;
import tech.belnevex.core.WeexActivity;
import tech.belnevex.core.permission.PermissionActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentComponentTest {

    /**
     * A small PDF body served at the contract path; saved files are compared with these bytes
     * exactly, and ISO-8859-1 gives one byte per character.
     */
    private static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n")
            .getBytes(StandardCharsets.ISO_8859_1);

    /**
     * Bytes served at the picture path; they are only compared back, byte for byte, through the
     * preview's local URL.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    private HttpServer server;
    /**
     * Released by the 404 handler, so the failure test can wait until the missing file's request
     * has really been answered.
     */
    private final CountDownLatch missingAnswered = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        // Port 0 binds a free loopback port, which url reads back; a backlog of 0 leaves the queue
        // length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/contract.pdf", exchange -> {
            exchange.sendResponseHeaders(200, PDF.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(PDF);
            }
        });
        server.createContext("/files/photo.jpg", exchange -> {
            exchange.sendResponseHeaders(200, PHOTO.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(PHOTO);
            }
        });
        server.createContext("/files/missing.pdf", exchange -> {
            // A length of -1 sends the 404 with no body, and the exchange is closed before the
            // latch is released.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            missingAnswered.countDown();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Also ends what the core runtime started, such as the WeexActivity opened for the picture
        // test.
        CoreRuntimeTestSupport.finishAll();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the host view shows something other than the status label (at most 10 s). */
    private static View preview(WXDocumentComponent component) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep and a looper pass. The sleep gives the background
        // download time and the looper pass delivers what it posted; on timeout the label itself
        // is returned.
        for (int i = 0; i < 1000 && component.getHostView().getChildAt(0) instanceof TextView; i++) {
            Thread.sleep(10);
            ComponentPage.idle(0);
        }
        return component.getHostView().getChildAt(0);
    }

    /** The file is downloaded into Downloads under its name and shown in the preview. */
    @Test
    public void downloadsIntoDownloadsAndShowsPreview() throws Exception {
        ComponentPage page = ComponentPage.open();
        Activity activity = page.activity;
        // Granting both storage permissions first skips the notice that
        // asksForStorageBeforeDownloading goes through.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // With save set to "true" the file is kept; the filename contains a slash and the type is
        // appended, so the file is expected at contracts/2024.pdf under Downloads.
        WXDocumentComponent component = page.create("weex-document", "save", "true",
                "src", url("/files/contract.pdf"), "filename", "contracts/2024", "filetype", "pdf");

        View preview = preview(component);
        assertTrue(preview instanceof PDFView);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "contracts/2024.pdf");
        assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
        // One child only: the preview replaced the status label instead of being added beside it.
        assertEquals(1, component.getHostView().getChildCount());
    }

    /** A downloaded picture is shown from the local service, which serves the file's bytes. */
    @Test
    public void downloadedPictureIsShownFromTheLocalService() throws Exception {
        // Here the page lives in the WeexActivity the core runtime starts, not in a plain
        // Activity.
        ComponentPage page = ComponentPage.open(CoreRuntimeTestSupport.startFirstPage(WeexActivity.class));
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXDocumentComponent component = page.create("weex-document", "src", url("/files/photo.jpg"),
                "filename", "photo", "filetype", "jpg");

        // The picture preview is a WebView; its last loadData call holds the markup it was given.
        ShadowWebView.LoadData load = shadowOf((WebView) preview(component)).getLastLoadData();
        // Markup that is not base64 ends, as the WebView reads it, at its first '#'.
        String html = "base64".equals(load.encoding)
                ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8) : load.data.split("#")[0];
        assertTrue(html, html.contains("<img src='"));
        // Cuts the image URL out from between "src='" and "'/>". It must point at the loopback
        // host, and reading it must return the served bytes unchanged.
        String src = html.substring(html.indexOf("src='") + 5, html.indexOf("'/>"));
        assertTrue(src, src.startsWith("http://127.0.0.1:"));
        assertArrayEquals(PHOTO, new URL(src).openStream().readAllBytes());
    }

    /**
     * Where a file of this name lands in the public Downloads directory.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Without storage permission the page first explains it; once the user grants it the file comes. */
    @Test
    public void asksForStorageBeforeDownloading() throws Exception {
        ComponentPage page = ComponentPage.open();
        WXDocumentComponent component = page.create("weex-document", "src", url("/files/contract.pdf"),
                "filetype", "pdf", "filename", "asked");
        // Without the permissions, creating the component brings up the notice first, and no file
        // exists yet.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("授权提醒", shadowOf(notice).getTitle().toString());
        assertFalse(downloaded("asked.pdf").exists());

        // Confirming the notice starts the permission screen; its intent is taken so that screen
        // can be built here.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent request = shadowOf(page.activity).getNextStartedActivity();
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permissions are granted on the application before the result arrives, and the result
        // carries request code 1 with empty arrays; the download is then expected to go ahead.
        Robolectric.buildActivity(PermissionActivity.class, request).create().get()
                .onRequestPermissionsResult(1, new String[0], new int[0]);

        assertTrue(preview(component) instanceof PDFView);
        assertArrayEquals(PDF, Files.readAllBytes(downloaded("asked.pdf").toPath()));
    }

    /** A file the page does not keep is deleted with the component; a failed request writes nothing. */
    @Test
    public void unsavedFileGoesWithComponentAndFailedRequestWritesNothing() throws Exception {
        ComponentPage page = ComponentPage.open();
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WXDocumentComponent kept = page.create("weex-document", "src", url("/files/contract.pdf"),
                "filename", "temp", "filetype", "pdf");
        WXDocumentComponent missing = page.create("weex-document", "src", url("/files/missing.pdf"),
                "filename", "missing", "filetype", "pdf");
        preview(kept);
        // Waits for the 404 to be answered, then sleeps 200 ms and runs the looper so the failed
        // request has finished before anything is checked.
        assertTrue(missingAnswered.await(10, TimeUnit.SECONDS));
        Thread.sleep(200);
        ComponentPage.idle(0);
        // The file exists while its component lives, even though save was not set.
        assertTrue(downloaded("temp.pdf").exists());

        // Destroying a component that was not told to save removes its downloaded file.
        kept.destroy();

        assertFalse(downloaded("temp.pdf").exists());
        assertFalse(downloaded("missing.pdf").exists());
        // The failed component still shows its loading label; no other text replaces it.
        assertEquals("正在加载文件...", ((TextView) missing.getHostView().getChildAt(0)).getText().toString());
    }
}
