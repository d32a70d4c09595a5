/*
 * Drives the SDK end to end under Robolectric. Each test starts the engine through
 * CoreRuntimeTestSupport with a registry path: the bundled asset, a temp file holding an edited
 * copy, or a URL on a local HttpServer. It then calls Engine.startup or another Engine entry point
 * and polls with await for the activity, dialog, callback or stored value that the worker produces
 * on its own threads. Edited registries come from writeRegistry, which takes
 * src/main/assets/registry.dat as loaded by read, with one JSON field changed. tearDown resets the
 * built activities, the activity stack, the registry path and the central URL after each test, so
 * the tests do not depend on run order.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ly.count.android.sdk.Countly;
import tech.belnevex.core.controller.CoreController;
import tech.belnevex.core.utils.MADPLogger;
import worker.Event;
import worker.ApiResponse;

/**
 * SDK start and Engine's public API, against the shipped registry.dat and the local
 * service on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreEngineTest {

    @After
    public void tearDown() {
        // Without this the next test would still find this test's pages on the activity stack and
        // its registry path or central URL still set.
        CoreRuntimeTestSupport.finishAll();
    }

    @Test
    public void startupOpensTheFirstStageAsAWeexPageWithItsParams() {
        // The flag is a one-element array so the callback lambda can set it: a plain local boolean
        // would have to be effectively final.
        boolean[] initFinished = {false};
        CoreRuntimeTestSupport.startEngine("registry.dat", () -> initFinished[0] = true);
        // startup makes the worker launch the registry's first stage, which in the shipped
        // registry is home, a Weex stage.
        Engine.startup();

        // The start intent comes from the worker's event loop, so nextStartedActivity polls for up
        // to 10 s instead of reading it once.
        Intent intent = CoreRuntimeTestSupport.nextStartedActivity();
        assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("home", intent.getStringExtra("__Name"));
        assertEquals("http://127.0.0.1:" + Engine.proxyGetPort() + "/home/index.js", intent.getStringExtra("__Path"));
        WeexActivity page = CoreRuntimeTestSupport.build(WeexActivity.class, intent);
        assertFalse(page.isFinishing());
        // The page's MADContext carries the stage params and the environment values. These are
        // compared with what the shipped registry holds.
        assertEquals("main", ContextPool.sharedPool().get(page).getParam("x-funcType"));
        assertEquals("1.0.0", ContextPool.sharedPool().get(page).envGet("versionName"));
        assertEquals("1", ContextPool.sharedPool().get(page).envGet("versionCode"));
        // x-backgroundColor #FFFFFF replaces the default page background
        assertEquals(Color.WHITE, ((ColorDrawable) page.getWindow().getDecorView().getBackground()).getColor());
        // The init callback given to startEngine must have run by the time the first page exists.
        assertTrue(initFinished[0]);
    }

    @Test
    public void startupStartsAnalyticsWithTheAppInfoOfTheRegistry() throws Exception {
        JSONObject registry = new JSONObject(read(new File("src/main/assets/registry.dat")));
        // The analytics endpoint is moved onto the loopback address so that starting analytics
        // sends nothing off the machine.
        registry.getJSONObject("central").getJSONObject("app_info").put("behavior_url", "http://127.0.0.1:9/analytics");

        CoreRuntimeTestSupport.startEngine(writeRegistry(registry), null);
        Engine.startup();
        CoreRuntimeTestSupport.nextStartedActivity();
        // Countly is initialised after startup on another thread, so its state is polled rather
        // than checked once.
        CoreRuntimeTestSupport.await(() -> Countly.sharedInstance().isInitialized());
        // the analytics data is encrypted with the app secret of app_info
        assertNotEquals("x", Countly.sharedInstance().getExternalApi().encrypt("x"));
    }

    @Test
    public void anUpdateErrorWaitsForAnActivityAndForTheRetryChoice() throws Exception {
        // These are the bytes the fake registry server returns once it stops failing.
        byte[] registry = read(new File("src/main/assets/registry.dat")).getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/registry.dat", exchange -> {
            // Requests 1 and 2 get 503 with no body (length -1), and request 3 gets 200 with the
            // whole registry. Request 1 is the initial download, request 2 the first retry and
            // request 3 the second retry, which succeeds.
            boolean fail = requests.incrementAndGet() <= 2;
            exchange.sendResponseHeaders(fail ? 503 : 200, fail ? -1 : registry.length);
            if (!fail) {
                exchange.getResponseBody().write(registry);
            }
            exchange.close();
        });
        server.start();
        // Copy-on-write lists are used because the listener adds from the worker's thread while
        // the test thread reads.
        List<Activity> shownOn = new CopyOnWriteArrayList<>();
        List<Event> errors = new CopyOnWriteArrayList<>();
        try {
            // The listener is registered before startEngine so that the very first update error
            // already reaches it.
            Engine.initUpdateErrorListener((activity, event) -> {
                shownOn.add(activity);
                errors.add(event);
            });
            CoreRuntimeTestSupport.startEngine("http://127.0.0.1:" + server.getAddress().getPort() + "/registry.dat", null);
            Engine.startup();
            // The first failure is shown on the launcher that startEngine built, the only activity
            // in front at that moment.
            CoreRuntimeTestSupport.await(() -> shownOn.size() == 1);
            assertSame(CoreRuntimeTestSupport.launcher(), shownOn.get(0));

            // no activity is in front when the retry fails again: the error waits for one
            AppManagerDelegate.getInstance().exitApp();
            // Choice 1 asks for a retry. That retry is request 2, which fails while exitApp has
            // left no activity in front.
            errors.get(0).updateChoice(1L);
            // The test waits for request 2 and for CoreController's event count to reach 3 before
            // checking that the second error was not shown.
            CoreRuntimeTestSupport.await(() -> requests.get() == 2 && CoreController.getInstance().getEventCount() >= 3);
            // The sleep and the drained main looper give a wrongly delivered error time to appear,
            // so the size check can show it was held back.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, shownOn.size());
            // Building a new activity puts one in front again, and the held error is then
            // delivered to it.
            Activity resumed = CoreRuntimeTestSupport.build(Activity.class, new Intent());
            CoreRuntimeTestSupport.await(() -> shownOn.size() == 2);
            assertSame(resumed, shownOn.get(1));

            // The second retry is request 3, which gets the registry. Startup then goes on to the
            // home stage, and the server has seen exactly three requests.
            errors.get(1).updateChoice(1L);
            assertEquals("home", CoreRuntimeTestSupport.nextStartedActivity().getStringExtra("__Name"));
            assertEquals(3, requests.get());
        } finally {
            // The server is stopped even when an assertion fails, so its thread and port do not
            // outlive the test.
            server.stop(0);
        }
    }

    @Test
    public void aRegistryWithoutItsFirstStageShowsTheFatalErrorDialog() throws Exception {
        JSONObject registry = new JSONObject(read(new File("src/main/assets/registry.dat")));
        // first_stage now names a stage that the stages object does not contain.
        registry.put("first_stage", "missing");

        CoreRuntimeTestSupport.startEngine(writeRegistry(registry), null);
        Engine.startup();

        // The dialog appears asynchronously. It carries the registry error message, and no page
        // activity is started.
        CoreRuntimeTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("registry: no first stage", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aStageOfAModuleMappedToACallbackIsHandedToIt() throws Exception {
        JSONObject registry = new JSONObject(read(new File("src/main/assets/registry.dat")));
        // With its type set to native, the home stage goes to the module registered for that type
        // instead of to a page activity.
        registry.getJSONObject("stages").getJSONObject("home").put("type", "native");
        List<String> opened = new CopyOnWriteArrayList<>();
        // The module is registered before the engine starts. It records the __Name extra and the
        // x-funcName param, so "home home" shows both came from the home stage.
        Engine.registerModule("native", (context, extras, madContext) ->
                opened.add(extras.getString("__Name") + " " + madContext.getParam("x-funcName")));

        CoreRuntimeTestSupport.startEngine(writeRegistry(registry), null);
        Engine.startup();

        CoreRuntimeTestSupport.await(() -> opened.size() == 1);
        assertEquals("home home", opened.get(0));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theLocalServiceAndResourceApiServeTheStageFiles() throws Exception {
        // startup is not called: the port service is already serving after initEnvironment alone.
        Application application = CoreRuntimeTestSupport.startEngine("registry.dat", null);
        String expected = read(application.getAssets().open("stages/web/index.html"));
        // getMappedUrl turns a stage-relative path into a URL on the local service.
        String url = Engine.getMappedUrl("web/index.html");

        // A plain HTTP request shows the file is reachable over the socket, not only through
        // resourceApi.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals(expected, read(connection.getInputStream()));

        // The cast selects the Map-header overload, because a bare null would also match the
        // String-header overload used further down.
        ApiResponse response = Engine.resourceApi(url, "GET", "", (java.util.Map<String, String>) null, false);
        assertEquals("200", response.getCode());
        assertEquals(expected, new String(response.getBody(), StandardCharsets.UTF_8));
        // Headers come back as a JSON object that maps each name to an array of values.
        assertTrue(new JSONObject(response.getHeader()).getJSONArray("Content-Type").getString(0).startsWith("text/html"));

        assertEquals("404", Engine.resourceApi(Engine.getMappedUrl("web/none.html"), "GET", "", "{}", false).getCode());
        // With the last argument true, a folder URL answers 302 pointing at its index.html. With
        // false, as in the last call, the index content comes back directly.
        ApiResponse folder = Engine.resourceApi(Engine.getMappedUrl("web/"), "GET", "", "{}", true);
        assertEquals("302", folder.getCode());
        assertEquals("/web/index.html", new JSONObject(folder.getHeader()).getJSONArray("Location").getString(0));
        assertEquals(expected, new String(Engine.resourceApi(Engine.getMappedUrl("web/"), "GET", "", "{}", false).getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void resourceApiWithLoggingOnLogsNoAuthToken() {
        CoreRuntimeTestSupport.startEngine("registry.dat", null);
        // The token is set so that a logged request would have something to reveal.
        Engine.getServiceWorker().setToken("h.e30.s");
        // Debug logging is switched on so that any request logging reaches ShadowLog. The finally
        // block switches it off because the setting outlives the test.
        MADPLogger.setIsDebug(true);
        try {
            // Log lines from earlier work are dropped, so only this request's output is checked.
            ShadowLog.clear();
            assertEquals("200", Engine.resourceApi(Engine.getMappedUrl("web/index.html"), "GET", "", (java.util.Map<String, String>) null, false).getCode());
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // The message is passed as the assertion text, so a failure prints the offending
                // log line.
                assertFalse(item.msg, item.msg.contains("h.e30.s"));
            }
        } finally {
            MADPLogger.setIsDebug(false);
        }
    }

    @Test
    public void sessionValuesAreKeptAndSecureValuesArePersistedEncrypted() throws Exception {
        Application application = CoreRuntimeTestSupport.startEngine("registry.dat", null);
        Engine.sessionSetString("step", "2");
        Engine.secureSetString("mobilePhone", "13800000000");
        // The setters hand their work to the worker, so the test polls until both values read
        // back.
        CoreRuntimeTestSupport.await(() -> "2".equals(Engine.sessionGetString("step"))
                && "13800000000".equals(Engine.secureGetString("mobilePhone")));

        File secure = new File(application.getFilesDir(), "worker/secure.json");
        // The phone number must not appear as plain text in the file the worker persists.
        assertFalse(read(secure).contains("13800000000"));
        // another worker over the same data directory reads the value back
        worker.Environ environ = worker.Worker.newEnviron(key -> "");
        environ.setEnv("DataDir", application.getFilesDir().toString());
        assertEquals("13800000000", worker.Worker.newServiceWorker(environ).secureGetString("mobilePhone"));
        assertEquals("", worker.Worker.newServiceWorker(environ).sessionGetString("step"));
    }

    @Test
    public void refreshCentralReadsTheCentralUrl() throws Exception {
        // This is the JSON body the fake central endpoint serves.
        byte[] central = "{\"user_group\":\"vip\"}".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/central", exchange -> {
            exchange.sendResponseHeaders(200, central.length);
            exchange.getResponseBody().write(central);
            exchange.close();
        });
        server.start();
        try {
            // The central URL is set before the engine starts. refreshCentral answers 0 when the
            // fetch succeeded.
            Engine.setCentralUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/central");
            CoreRuntimeTestSupport.startEngine("registry.dat", null);
            assertEquals(0L, Engine.refreshCentral());
            assertEquals("vip", Engine.getServiceWorker().getCentralString("user_group"));
        } finally {
            server.stop(0);
        }
        // the server is gone: the central values stay and the refresh reports failure
        assertEquals(1L, Engine.refreshCentral());
        assertEquals("vip", Engine.getServiceWorker().getCentralString("user_group"));
    }

    @Test
    public void clearCacheAndClearDataEmptyWhatTheEngineKeeps() throws Exception {
        Application application = CoreRuntimeTestSupport.startEngine("registry.dat", null);
        // The test creates a file inside a subfolder of the cache dir so that clearCache has
        // something to remove.
        File cached = new File(application.getCacheDir(), "pages/a.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        Engine.sessionSetString("step", "2");
        Engine.secureSetString("mobilePhone", "13800000000");
        CoreRuntimeTestSupport.await(() -> "2".equals(Engine.sessionGetString("step"))
                && "13800000000".equals(Engine.secureGetString("mobilePhone")));

        // clearCache removes the cached folder on another thread but leaves session values alone.
        // clearData then empties both session and secure values.
        Engine.clearCache();
        CoreRuntimeTestSupport.await(() -> !cached.getParentFile().exists());
        assertEquals("2", Engine.sessionGetString("step"));
        Engine.clearData();
        CoreRuntimeTestSupport.await(() -> "".equals(Engine.sessionGetString("step"))
                && "".equals(Engine.secureGetString("mobilePhone")));
        // a host name is resolved through the worker
        assertEquals("127.0.0.1", Engine.getDNS("localhost"));
    }

    @Test
    public void secureValuesGoThroughTheRegisteredCustomEncryption() throws Exception {
        Application application = CoreRuntimeTestSupport.startEngine("registry.dat", null);
        List<String> calls = new CopyOnWriteArrayList<>();
        // The test cipher only reverses text and records each call. 13800000000 is therefore
        // stored as 00000000831, which the later checks look for.
        Engine.registryCustomEncryption(new worker.CustomEncryptioner() {
            @Override
            public String encrypt(String plain) {
                calls.add("encrypt " + plain);
                return new StringBuilder(plain).reverse().toString();
            }

            @Override
            public String decrypt(String cipher) {
                calls.add("decrypt " + cipher);
                return new StringBuilder(cipher).reverse().toString();
            }
        }, 1);
        // registration and each value are written by threads of their own: set until the cipher takes it
        CoreRuntimeTestSupport.await(() -> {
            Engine.secureSetString("mobilePhone", "13800000000");
            return calls.contains("encrypt 13800000000");
        });
        File secure = new File(application.getFilesDir(), "worker/secure.json");
        // The file is written on another thread and may be missing or incomplete during a poll, so
        // a read failure counts as not yet.
        CoreRuntimeTestSupport.await(() -> {
            try {
                return read(secure).contains("00000000831");
            } catch (Exception e) {
                return false;
            }
        });
        // Reading back decrypts the stored 00000000831, which reverses it to the original number,
        // and the recorded call confirms the cipher was used.
        assertEquals("13800000000", Engine.secureGetString("mobilePhone"));
        assertTrue(calls.contains("decrypt 00000000831"));
        // The cipher is removed so that later tests do not go through the reversing cipher.
        Engine.cancelCustomEncryption();
    }

    /** Writes a changed registry to a temporary file and answers its path. */
    static String writeRegistry(JSONObject registry) throws Exception {
        // Each edited registry gets its own temp file, deleted when the JVM exits.
        File file = File.createTempFile("registry", ".dat");
        file.deleteOnExit();
        Files.write(file.toPath(), registry.toString().getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The stream is closed by try-with-resources, so callers must not use it afterwards.
     */
    static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies chunks of up to 4096 bytes until read returns -1 at the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
