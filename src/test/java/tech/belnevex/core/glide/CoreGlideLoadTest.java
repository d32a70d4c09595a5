/*
 * Tests how Glide loads images from the SDK's local address in two setups: with the port service
 * flag a real loopback HTTP server answers, and without it the engine serves files from the app's
 * files directory. setUp encodes a 4x3 PNG and starts a loopback server that records each
 * request's path and whether it carried the X-AuthToken-Local header. load runs Glide off the main
 * thread while pumping the main looper. tearDown resets the static flag, the app and the registry
 * path, because they outlive a single test.
 */
package tech.belnevex.core.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.AppInitializer;
import tech.belnevex.core.utils.EnvironmentConfig;
import tech.belnevex.core.utils.MADConfig;

@RunWith(RobolectricTestRunner.class)
public class CoreGlideLoadTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them; each entry reads like "/logo.png token=true".
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private byte[] image;

    @Before
    public void setUp() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        image = png.toByteArray();
        // Port 0 lets the system pick a free port, which the tests read back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " token=" + exchange.getRequestHeaders().containsKey("X-AuthToken-Local"));
            boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
            // Only /logo.png gets 200 with the PNG bytes; any other path gets 404 with length -1,
            // which tells HttpServer that no body follows.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(image);
                }
            }
        });
        server.start();
        AppInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
        MADConfig.usePortService = false;
        AppManagerDelegate.getInstance().exitApp();
        Engine.setRegistryPath(null);
    }

    /**
     * Loads url as Glide does for a page (off the main thread), running the main looper meanwhile.
     */
    private Bitmap load(String url) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Disk and memory caches are off so that every call reaches the loader again and the
        // request log shows each load; the inner get gives up after 10 seconds.
        FutureTask<Bitmap> task = new FutureTask<>(() -> Glide.with(application).asBitmap().load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).submit().get(10, TimeUnit.SECONDS));
        new Thread(task).start();
        long end = System.currentTimeMillis() + 15000;
        // Work posted to the main looper runs only when Robolectric idles it, so the loop idles it
        // every 10 ms until the task is done or 15 s pass.
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void localServiceImageLoadsThroughOkHttp() throws Exception {
        // With the port service the local address is a real HTTP server.
        MADConfig.usePortService = true;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertNotNull(load(base + "/logo.png"));
        // The SDK's OkHttp loader fetched it: it adds the local auth token.
        assertEquals(Collections.singletonList("/logo.png token=true"), requests);

        try {
            // The server answers 404 here, so the failed load surfaces from task.get as
            // ExecutionException, yet the request is still logged with its token.
            load(base + "/missing.png");
            fail("a 404 must fail the load");
        } catch (ExecutionException expected) {
            assertTrue(requests.contains("/missing.png token=true"));
        }
        // another host (here a name, not the local address) gets no local token
        assertNotNull(load("http://localhost:" + server.getAddress().getPort() + "/logo.png"));
        assertTrue(requests.contains("/logo.png token=false"));
    }

    @Test
    public void localImageWithoutPortServiceComesFromTheEngine() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Placed under files/stages/img so that the engine's mapping of /img/logo.png can resolve
        // to this file.
        File stageImage = new File(application.getFilesDir(), "stages/img/logo.png");
        stageImage.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(stageImage)) {
            out.write(image);
        }
        // A zero-length file that exists but has no bytes, used by the failing case below.
        new FileOutputStream(new File(stageImage.getParentFile(), "empty.png")).close();
        Engine.setRegistryPath("registry.dat");
        Engine.initEnvironment(application, new EnvironmentConfig.Builder().setNeedVerifyProcessInfo(false).build(), null);
        Robolectric.buildActivity(Activity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        // getMappedUrl returns an empty string until the engine has finished starting, so the loop
        // idles the main looper every 20 ms for up to 10 s.
        while (Engine.getMappedUrl("x").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(load(Engine.getMappedUrl("/img/logo.png")));
        // An empty request log shows that the bytes came from the engine and not from the loopback
        // server.
        assertTrue(requests.isEmpty());
        try {
            load(Engine.getMappedUrl("/img/empty.png"));
            fail("an empty answer must fail the load");
        } catch (ExecutionException expected) {
            // Failed, not left waiting.
            assertFalse(expected.getCause() instanceof TimeoutException);
            assertTrue(requests.isEmpty());
        }
    }
}
