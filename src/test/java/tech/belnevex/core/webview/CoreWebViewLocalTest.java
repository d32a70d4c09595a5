/*
 * Checks end to end how a web stage is served locally. The Engine is set up with a registry file
 * and started, and it launches the "web" stage, which opens a WebActivity hosting a MADWebView
 * whose page URL points at 127.0.0.1. That view's WebViewClient answers such URLs from the app's
 * assets with a status, MIME type and body, and returns null for other hosts. The test then checks
 * that the page's RightBar follows the load progress and closes the page, and that a finished page
 * gets the JS context and its bridge. tearDown exits the app and clears the registry path this
 * test set.
 */
package tech.belnevex.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tech.belnevex.core.CoreRuntimeTestSupport.await;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.MADWebView;
import tech.belnevex.core.WebActivity;
import tech.belnevex.core.WeexActivity;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.utils.EnvironmentConfig;

@RunWith(RobolectricTestRunner.class)
public class CoreWebViewLocalTest {

    @After
    public void tearDown() {
        // This undoes the app and registry state this test set up, so the next test starts its own
        // engine.
        AppManagerDelegate.getInstance().exitApp();
        Engine.setRegistryPath(null);
    }

    /**
     * Builds a bare GET sub-resource request with no gesture and no redirect; only its URL varies
     * between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Accept", "*/*");
            }
        };
    }

    /**
     * Reads the whole stream into memory in 4096-byte chunks; the loop ends when read returns -1
     * at the end of the stream.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void webStageRequestsToTheLocalServiceAreAnsweredFromTheEngine() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The previous worker is kept so the await below can tell this start's worker from one
        // left over by an earlier test.
        worker.ServiceWorker previous = Engine.getServiceWorker();
        // The path is set before initEnvironment so that initialisation reads this registry.
        Engine.setRegistryPath("registry.dat");
        Engine.initEnvironment(application, new EnvironmentConfig.Builder().setNeedVerifyProcessInfo(false).build(), null);
        Robolectric.buildActivity(Activity.class).setup();
        // the worker of an earlier test stays visible until this start's own worker is made
        await(() -> Engine.getServiceWorker() != previous && !Engine.getMappedUrl("x").isEmpty());

        // startup starts its activity asynchronously, so the next lines poll the shadow
        // application until the intent appears.
        Engine.startup();
        // A one-element array lets the lambda store the intent, since lambdas may only capture
        // effectively final locals.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        // Robolectric records started activities but does not create them, so the WeexActivity is
        // built from the intent.
        Robolectric.buildActivity(WeexActivity.class, started[0]).setup();
        Engine.launchStage("web");
        // The slot is cleared so the await waits for the stage's own intent and does not reuse the
        // WeexActivity one.
        started[0] = null;
        await(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, started[0]).setup().get();
        // The web view is taken as the first child of the content view; the RightBar is looked for
        // later among the same children.
        MADWebView webView = (MADWebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String pageUrl = shadowOf((WebView) webView).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith("http://127.0.0.1"));

        WebViewClient client = shadowOf((WebView) webView).getWebViewClient();
        // Example: the page URL is answered from the asset stages/web/index.html with status 200
        // and type text/html, and the body must match that asset byte for byte.
        WebResourceResponse response = client.shouldInterceptRequest(webView, request(pageUrl));
        assertNotNull(response);
        assertEquals(200, response.getStatusCode());
        assertEquals("text/html", response.getMimeType());
        byte[] asset;
        try (InputStream in = application.getAssets().open("stages/web/index.html")) {
            asset = read(in);
        }
        assertEquals(new String(asset, "UTF-8"), new String(read(response.getData()), "UTF-8"));

        // A missing local file is answered with 404 rather than passed on to the network.
        assertEquals(404, client.shouldInterceptRequest(webView, request("http://127.0.0.1/web/missing.js")).getStatusCode());
        // The MIME type follows the file extension: ".pdf" gives application/pdf and ".jif" gives
        // image/jpeg.
        assertEquals("application/pdf", client.shouldInterceptRequest(webView, request("http://127.0.0.1/web/terms.pdf")).getMimeType());
        assertEquals("image/jpeg", client.shouldInterceptRequest(webView, request("http://127.0.0.1/web/logo.jif")).getMimeType());
        // Other hosts go to the network as usual.
        assertNull(client.shouldInterceptRequest(webView, request("https://example.org/a.js")));

        // The page's right bar follows the load progress, and its close button closes the page.
        RightBar rightBar = null;
        ViewGroup content = page.findViewById(android.R.id.content);
        // The loop goes over every child and keeps the last RightBar it finds.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RightBar) {
                rightBar = (RightBar) content.getChildAt(i);
            }
        }
        assertNotNull(rightBar);
        // Progress is driven through the WebChromeClient; the bar's first child is the ProgressBar
        // that must show the same 60.
        shadowOf((WebView) webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(60, ((ProgressBar) rightBar.getChildAt(0)).getProgress());

        // A finished page gets the JS context object, whose calls are answered by the page's context.
        client.onPageFinished(webView, pageUrl);
        assertTrue(shadowOf((WebView) webView).getLastEvaluatedJavascript().contains("window.context"));
        // The bridge's class is not visible here, so call is found and invoked by reflection, with
        // setAccessible for a class that isn't public.
        Object bridge = shadowOf((WebView) webView).getJavascriptInterface("__madpContextBridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // Arguments go in as a JSON array string; in this stage setup, getParam("x-rightButton")
        // answers "yes".
        assertEquals("yes", call.invoke(bridge, "getParam", "[\"x-rightButton\"]"));
        // The bridge's getMappedUrl must give the same answer as Engine.getMappedUrl for the same
        // path.
        assertEquals(Engine.getMappedUrl("/img/a.png"), call.invoke(bridge, "getMappedUrl", "[\"/img/a.png\"]"));

        rightBar.getCloseImageView().performClick();
        assertTrue(page.isFinishing());
    }
}
