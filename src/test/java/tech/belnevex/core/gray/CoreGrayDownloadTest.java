/*
 * Each test starts the engine with a gray flag and waits until local URLs map. It then calls
 * startup, builds the WeexActivity that startup launches, and has that page call the context
 * module's handleGray with the loopback server's URL. With flag 0 and no listener, the SDK's own
 * GrayProgressDialog shows the progress. With flag 1 and a listener, the listener receives show,
 * progress and stop calls and no such dialog appears.
 */
package tech.belnevex.core.gray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.belnevex.core.CoreRuntimeTestSupport.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jallenia.customera.widget.NumberProgressBar;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.R;
import tech.belnevex.core.WeexActivity;
import tech.belnevex.core.utils.EnvironmentConfig;

/**
 * A page's context.handleGray starts the worker's download; its gray event shows the
 * progress until the download is done.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreGrayDownloadTest {

    private HttpServer server;
    /**
     * 64 KiB of zero bytes; the download test compares the saved file's length against this
     * array's length.
     */
    private final byte[] payload = new byte[64 * 1024];

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gray.zip", exchange -> {
            exchange.sendResponseHeaders(200, payload.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(payload);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppManagerDelegate.getInstance().exitApp();
        Engine.setRegistryPath(null);
    }

    /**
     * Starts the SDK with grayFlag and opens the first page; its context asks for the update.
     */
    private Application startGrayUpdate(int grayFlag, GrayUIListener listener) {
        Application application = RuntimeEnvironment.getApplication();
        Engine.setRegistryPath("registry.dat");
        Engine.initEnvironment(application, new EnvironmentConfig.Builder().setNeedVerifyProcessInfo(false)
                .setGrayFlag(grayFlag).build(), null);
        Engine.initGrayListener(listener);
        Robolectric.buildActivity(Activity.class).setup();
        // Local URLs map only once the engine is ready, so startup waits for a non-empty mapping
        // before continuing.
        await(() -> !Engine.getMappedUrl("x").isEmpty());
        Engine.startup();
        // A one-element array lets the lambda passed to await store the intent it finds, because
        // locals captured by a lambda must be effectively final.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        WeexActivity page = Robolectric.buildActivity(WeexActivity.class, started[0]).setup().get();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gray.zip";
        // The argument is a JSON object whose only field, url, points at the loopback server; the
        // module method is expected to return 0L.
        assertEquals(0L, new WXSDKInstance(page).callModuleMethod("context", "handleGray", "{\"url\":\"" + url + "\"}"));
        return application;
    }

    @Test
    public void progressDialogShowsUntilTheDownloadIsDone() {
        Application application = startGrayUpdate(0, null);
        await(() -> ShadowDialog.getLatestDialog() instanceof GrayProgressDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The layout's one progress bar is the class both the SDK's and the app's dialog cast to.
        View bar = dialog.findViewById(R.id.progress);
        assertTrue(bar instanceof MADPNumberProgressBar && bar instanceof NumberProgressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The button group is GONE while the download runs, so the dialog shows only progress.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn_group).getVisibility());

        await(() -> !dialog.isShowing());
        // After the dialog closes, the whole payload must be on disk at files/gray/gray.zip.
        assertEquals(payload.length, new File(application.getFilesDir(), "gray/gray.zip").length());
    }

    @Test
    public void customGrayListenerGetsTheProgressInstead() {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        startGrayUpdate(1, new GrayUIListener() {
            @Override
            public void showDownloadDialog(int max) {
                calls.add("show " + max);
            }

            @Override
            public void grayDownLoadFileProgress(int progress) {
                calls.add("progress " + progress);
            }

            @Override
            public void stopDownloadDialog() {
                calls.add("stop");
            }
        });
        // Waits for the 100 progress report; show carries a max of 100 and comes first.
        await(() -> calls.contains("progress 100"));
        assertEquals("show 100", calls.get(0));
        // The position of stop plus one equals the position of "progress 100", so the listener
        // gets stop directly before the final progress call.
        assertEquals(calls.indexOf("stop") + 1, calls.indexOf("progress 100"));
        // With a custom listener, the SDK shows no dialog of its own.
        assertFalse(ShadowDialog.getLatestDialog() instanceof GrayProgressDialog);
    }
}
