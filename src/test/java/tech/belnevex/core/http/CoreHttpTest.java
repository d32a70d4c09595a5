/*
 * Exercises the SDK's HTTP paths against the engine and a loopback server. The first test starts
 * the engine with an app-supplied Weex HTTP adapter and checks that both CSIIHttpUtils and that
 * adapter get a local file's bytes from the engine and a 404 for a missing path. The second sends
 * the adapter more requests than its pool has threads while the server holds every reply. The
 * third checks that a POST sends its params as a JSON body with the public headers, and that a 500
 * reaches the callback as its code. Two small factories turn callbacks into list entries that the
 * tests poll with await.
 */
package tech.belnevex.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static tech.belnevex.core.CoreRuntimeTestSupport.await;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.jallenia.customera.http.httpUtils.NetWorkOkHttpAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.EnvironmentConfig;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.weexsupport.module.ContextModule;

@RunWith(RobolectricTestRunner.class)
public class CoreHttpTest {

    /**
     * Only some tests create a server, so tearDown checks for null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        MADConfig.usePortService = false;
        AppManagerDelegate.getInstance().exitApp();
        Engine.setRegistryPath(null);
    }

    /**
     * Only onHttpFinish records anything, giving one WXResponse per finished request; start,
     * header and progress events are ignored.
     */
    private static IWXHttpAdapter.OnHttpListener collectAnswers(List<WXResponse> answers) {
        return new IWXHttpAdapter.OnHttpListener() {
            public void onHttpStart() {
            }

            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            }

            public void onHttpUploadProgress(int uploadProgress) {
            }

            public void onHttpResponseProgress(int loadedLength) {
            }

            public void onHttpFinish(WXResponse response) {
                answers.add(response);
            }
        };
    }

    /**
     * Success adds the response object itself and failure adds only the integer code, so a test
     * tells outcomes apart by type: bytes or a String for success, an Integer for an error.
     */
    private static HttpResultCallback collect(List<Object> results) {
        return new HttpResultCallback() {
            @Override
            public void onResponse(Object response) {
                results.add(response);
            }

            @Override
            public void onException(int code, Throwable throwable) {
                results.add(code);
            }
        };
    }

    @Test
    public void engineStartsWeexWithTheAppAdapterAndServesLocalBytes() throws Exception {
        IWXHttpAdapter adapter = new NetWorkOkHttpAdapter();
        Application application = RuntimeEnvironment.getApplication();
        Engine.setRegistryPath("registry.dat");
        Engine.initEnvironment(application, new EnvironmentConfig.Builder().setNeedVerifyProcessInfo(false)
                .setCustomHttpAdapter(adapter).build(), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits until the engine maps local paths before any local URL is built.
        await(() -> !Engine.getMappedUrl("x").isEmpty());

        // Weex runs with the adapter the app gave Engine, and pages find the context module.
        assertTrue(WXSDKEngine.isInitialized());
        assertSame(adapter, WXSDKEngine.getIWXHttpAdapter());
        assertTrue(new WXSDKInstance(activity).getModule("context") instanceof ContextModule);

        // Without the port service a local URL is answered by the engine.
        List<Object> results = new ArrayList<>();
        // The two requests may finish in either order, so the results are told apart below by type
        // rather than by position.
        CSIIHttpUtils.getInstance().requestGetByte(Engine.getMappedUrl("/web/index.html"), "web", collect(results));
        CSIIHttpUtils.getInstance().requestGetByte(Engine.getMappedUrl("/web/missing.png"), collect(results));
        await(() -> results.size() == 2);
        byte[] asset;
        try (InputStream in = application.getAssets().open("stages/web/index.html")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the asset in 4 KiB chunks until read stops returning a positive count, giving
            // the expected page bytes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            asset = out.toByteArray();
        }
        // Whichever entry is a byte array is the page; the other must be the Integer 404 for the
        // missing file.
        Object page = results.get(0) instanceof byte[] ? results.get(0) : results.get(1);
        Object missing = results.get(0) instanceof byte[] ? results.get(1) : results.get(0);
        assertEquals(new String(asset, StandardCharsets.UTF_8), new String((byte[]) page, StandardCharsets.UTF_8));
        assertEquals(404, missing);

        // A page's request through the app's adapter is answered by the engine as well.
        List<WXResponse> answers = new CopyOnWriteArrayList<>();
        for (String path : new String[]{"/web/index.html", "/web/missing.png"}) {
            WXRequest request = new WXRequest();
            request.url = Engine.getMappedUrl(path);
            request.method = "GET";
            WXSDKEngine.getIWXHttpAdapter().sendRequest(request, collectAnswers(answers));
        }
        await(() -> answers.size() == 2);
        // WXResponse.statusCode is a String, so the found answer is picked by comparing it with
        // "200".
        WXResponse found = "200".equals(answers.get(0).statusCode) ? answers.get(0) : answers.get(1);
        assertEquals(new String(asset, StandardCharsets.UTF_8), new String(found.originalData, StandardCharsets.UTF_8));
        assertEquals("404", (found == answers.get(0) ? answers.get(1) : answers.get(0)).statusCode);
    }

    /** More page requests at once than the adapter's pool has threads: each one still finishes. */
    @Test
    public void pageRequestsBeyondThePoolThreadsAllFinish() throws Exception {
        // Every handler blocks on this latch, so no reply leaves the server until all requests
        // have been sent.
        CountDownLatch release = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            // Length -1 gives a 200 answer with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        MADConfig.usePortService = true;
        IWXHttpAdapter adapter = new NetWorkOkHttpAdapter();
        List<WXResponse> answers = new CopyOnWriteArrayList<>();
        // Scales with the core count to exceed the adapter's pool: for example, 4 cores give 4 * 2
        // + 2 = 10 requests.
        int count = Runtime.getRuntime().availableProcessors() * 2 + 2;
        for (int i = 0; i < count; i++) {
            WXRequest request = new WXRequest();
            request.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + i;
            request.method = "GET";
            adapter.sendRequest(request, collectAnswers(answers));
        }
        release.countDown();
        await(() -> answers.size() == count);
        // Answers are added in completion order, so this checks that the last one to finish also
        // got 200.
        assertEquals("200", answers.get(count - 1).statusCode);
    }

    @Test
    public void postSendsParamsAsJsonWithThePublicHeaders() throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Each record is "METHOD moduleId stage-type body", so the assertions below can check
            // the method, both headers and the JSON in one string.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("moduleId") + " "
                    + exchange.getRequestHeaders().getFirst("stage-type") + " " + body.toString("UTF-8"));
            // Only /pweb/ok.do gets 200 with a fixed JSON body; any other path gets 500 with no
            // body.
            boolean ok = exchange.getRequestURI().getPath().equals("/pweb/ok.do");
            byte[] answer = "{\"data\":{\"respCode\":\"00000000\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, ok ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (ok) {
                    out.write(answer);
                }
            }
        });
        server.start();
        MADConfig.usePortService = true;
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pweb/";
        // The header is added on the shared singleton, so the POSTs below carry moduleId: per.
        CSIIHttpUtils.getInstance().addPublicHeaders(Collections.singletonMap("moduleId", "per"));
        HashMap<String, String> params = new HashMap<>();
        // A non-ASCII value checks that the JSON body survives the server's UTF-8 decoding.
        params.put("name", "张三");

        List<Object> results = new ArrayList<>();
        CSIIHttpUtils.getInstance().requestPostString(base + "ok.do", params, collect(results));
        await(() -> results.size() == 1);
        assertEquals("{\"data\":{\"respCode\":\"00000000\"}}", results.get(0));
        assertEquals(1, received.size());
        // stage-type arrives as weex although the test never sets it, so the SDK adds it on its
        // own.
        assertTrue(received.get(0), received.get(0).startsWith("POST per weex "));
        assertEquals("张三", new JSONObject(received.get(0).substring("POST per weex ".length())).getString("name"));

        CSIIHttpUtils.getInstance().requestPostString(base + "fail.do", params, collect(results));
        await(() -> results.size() == 2);
        // The 500 reaches onException, whose code collect stores as an Integer.
        assertEquals(500, results.get(1));
    }
}
