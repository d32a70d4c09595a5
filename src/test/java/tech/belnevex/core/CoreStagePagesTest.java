/*
 * Checks how stages of the registry become pages and how those pages report back to the worker.
 * Weex stages open WeexActivity, or TranslucentActivity and TranslucentWithHeightActivity for the
 * panel and sheet stages, and the web stage opens WebActivity on the local service URL. Most tests
 * reach the home page through startFirstPage, launch another stage through a page context or
 * Engine, and build the started intent. Some only create the activity, to see it before its first
 * render. A recording loading template counts renders in start/end pairs, and private helpers find
 * content children, build a landscape configuration and read Weex storage.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tech.belnevex.core.customview.CustomLoadingViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionActivity;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.utils.DensityUtils;

/**
 * A stage launched by the worker opens its page type with its params, and the page's
 * back, reload and close go back through the worker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreStagePagesTest {

    @After
    public void tearDown() {
        // The loading template lives in a singleton, so it is cleared before finishAll to keep a
        // recording template from reaching later tests.
        MADPCustomViewManager.getInstance().setmCustomLoadingViewTemplate(null);
        CoreRuntimeTestSupport.finishAll();
    }

    @Test
    public void weexPageBackFinishesTheStageThroughTheWorker() {
        WeexActivity page = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        ContextPool.MADContext context = ContextPool.sharedPool().get(page);
        // Right after startup, the worker's navigation has home on top.
        assertEquals("home", context.navigationGetCurrent());

        // Back is handed to the worker, which closes the stage. The page finishes later, and the
        // navigation is then empty.
        page.onBackPressed();

        CoreRuntimeTestSupport.await(page::isFinishing);
        assertEquals("", context.navigationGetCurrent());
    }

    @Test
    public void weexPageReloadShowsTheLoadingTemplateAndRendersAgain() {
        List<String> loading = new ArrayList<>();
        // Only weex module calls are recorded. Each render adds a start and an end, so the first
        // render brings the list to 2 and a reload to 4.
        MADPCustomViewManager.getInstance().setmCustomLoadingViewTemplate(new CustomLoadingViewTemplate() {
            @Override
            public void LoadingStart(Context context, ContextPool.MADContext madContext, String module) {
                if ("weex".equals(module)) {
                    loading.add("start " + madContext.getParam("x-funcName"));
                }
            }

            @Override
            public void LoadingEnd(Context context, ContextPool.MADContext madContext, String module, boolean success, String errorHint) {
                if ("weex".equals(module)) {
                    loading.add("end " + success);
                }
            }
        });
        WeexActivity page = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        CoreRuntimeTestSupport.await(() -> loading.size() == 2);

        // A new WXSDKInstance on the page calls the context module's reload the way page script
        // would.
        new WXSDKInstance(page).callModuleMethod("context", "reload");

        CoreRuntimeTestSupport.await(() -> loading.size() == 4);
        // Entries 2 and 3 belong to the reload: a start naming the stage's x-funcName, and an end
        // with success true.
        assertEquals("start home", loading.get(2));
        assertEquals("end true", loading.get(3));
    }

    @Test
    public void weexPageShowsItsPlaceholderAndCloseButtonUntilItRenders() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        ContextPool.sharedPool().get(home).launchStage("cover");
        // Only create() has run, so the page is still loading, with its placeholder and close bar
        // in the content view.
        ActivityController<WeexActivity> cover = CoreRuntimeTestSupport.controller(WeexActivity.class, CoreRuntimeTestSupport.nextStartedActivity()).create();
        // x-placeholderImageName: the asset's image lies over the page while it loads
        ImageView placeholder = child(cover.get(), ImageView.class);
        // The placeholder holds a bitmap decoded from the asset named in the stage params. The
        // test checks its width.
        assertEquals(16, ((BitmapDrawable) placeholder.getDrawable()).getBitmap().getWidth());
        RightBar rightBar = child(cover.get(), RightBar.class);

        // The rest of the lifecycle lets the page render, which detaches both the placeholder and
        // the right bar.
        cover.start().postCreate(null).resume().visible();
        assertNull(placeholder.getParent());
        assertNull(rightBar.getParent());

        // x-placeholderImageResourceName: a drawable; the close button finishes the loading page
        ContextPool.sharedPool().get(cover.get()).launchStage("badge");
        // The badge page is created but never rendered, so its placeholder and close bar are still
        // attached.
        WeexActivity badge = CoreRuntimeTestSupport.controller(WeexActivity.class, CoreRuntimeTestSupport.nextStartedActivity()).create().get();
        // getCreatedFromResId shows the placeholder was loaded from the mad_close drawable
        // resource rather than from an asset.
        assertEquals(R.drawable.mad_close, shadowOf(child(badge, ImageView.class).getDrawable()).getCreatedFromResId());
        // The close button finishes the page even though it never rendered.
        child(badge, RightBar.class).getCloseImageView().performClick();
        assertTrue(badge.isFinishing());
    }

    @Test
    public void weexPageConfigurationChangeStoresTheWidthAndReloads() {
        List<String> loading = new ArrayList<>();
        MADPCustomViewManager.getInstance().setmCustomLoadingViewTemplate(new CustomLoadingViewTemplate() {
            @Override
            public void LoadingStart(Context context, ContextPool.MADContext madContext, String module) {
                if ("weex".equals(module)) {
                    loading.add("start");
                }
            }

            @Override
            public void LoadingEnd(Context context, ContextPool.MADContext madContext, String module, boolean success, String errorHint) {
                if ("weex".equals(module)) {
                    loading.add("end");
                }
            }
        });
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        CoreRuntimeTestSupport.await(() -> loading.size() == 2);

        // A landscape change to 600 dp stores the width and IsTabPage in Weex storage and reloads
        // the page, adding a start/end pair.
        CoreRuntimeTestSupport.controllerOf(home).configurationChange(screen(home, 600));
        // The width is stored in pixels. For example, 600 dp is 600 at density 1 and 1200 at
        // density 2.
        assertEquals(String.valueOf(DensityUtils.dpToPx(home, 600)), storageItem("CurrentScreenWidth"));
        assertEquals("yes", storageItem("IsTabPage"));
        CoreRuntimeTestSupport.await(() -> loading.size() == 4);

        // x-ConfigurationChanged "no": neither stored nor reloaded
        ContextPool.sharedPool().get(home).launchStage("cover");
        WeexActivity cover = CoreRuntimeTestSupport.build(WeexActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
        // The cover page's first render brings the count to 6.
        CoreRuntimeTestSupport.await(() -> loading.size() == 6);
        CoreRuntimeTestSupport.controllerOf(cover).configurationChange(screen(cover, 700));
        // The looper is drained so that a posted reload would already have counted. The stored
        // width still holds home's value, and the count stays at 6.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(DensityUtils.dpToPx(home, 600)), storageItem("CurrentScreenWidth"));
        assertEquals(6, loading.size());
    }

    @Test
    public void webStageOpensWebActivityOnItsUrl() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        // Engine.launchStage starts a stage without going through a page context.
        Engine.launchStage("web");

        Intent intent = CoreRuntimeTestSupport.nextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = CoreRuntimeTestSupport.build(WebActivity.class, intent);
        WebView webView = findWebView(page.getWindow().getDecorView());
        // The web view is pointed at the stage's file on the local port service.
        assertEquals("http://127.0.0.1:" + Engine.proxyGetPort() + "/web/index.html", shadowOf(webView).getLastLoadedUrl());
        // Navigation is shared, so home's context now reports web as the current stage.
        assertEquals("web", ContextPool.sharedPool().get(home).navigationGetCurrent());
    }

    @Test
    public void webPageDispatchesAppearDisappearAndBackToTheJsContext() throws Exception {
        WebActivity page = openWebPage();
        MADWebView webView = (MADWebView) findWebView(page.getWindow().getDecorView());
        ShadowWebView web = shadowOf((WebView) webView);
        // The chrome and view clients are called directly so that the page counts as loaded with a
        // title.
        web.getWebChromeClient().onReceivedTitle(webView, "Web");
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        // the appear of the resumed page waits for the injected context, then reaches it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The appear event is delayed until the injected context exists, so the looper is advanced
        // 300 ms before the check.
        assertEquals("window.dispatchEvent(context.eventAppear)", web.getLastEvaluatedJavascript());
        ActivityController<WebActivity> controller = CoreRuntimeTestSupport.controllerOf(page);
        // Pausing evaluates eventDisappear at once, and resuming evaluates eventAppear again.
        controller.pause();
        assertEquals("window.dispatchEvent(context.eventDisappear)", web.getLastEvaluatedJavascript());
        controller.resume();
        assertEquals("window.dispatchEvent(context.eventAppear)", web.getLastEvaluatedJavascript());

        // back reaches the page; a page that takes it (__handleBackEvent "yes") stays
        ContextPool.MADContext context = ContextPool.sharedPool().get(page);
        // With __handleBackEvent set to yes, back dispatches eventBack to the page and the
        // activity stays open, even after a 200 ms wait and a drained looper.
        context.sessionSetString("__handleBackEvent", "yes");
        page.onBackPressed();
        assertEquals("window.dispatchEvent(context.eventBack)", web.getLastEvaluatedJavascript());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        // With no, back goes on to the worker and the page finishes.
        context.sessionSetString("__handleBackEvent", "no");
        page.onBackPressed();
        CoreRuntimeTestSupport.await(page::isFinishing);
    }

    @Test
    public void webPageChecksShowTheErrorPageWithRetryAndExit() throws Exception {
        WebActivity page = openWebPage();
        MADWebView webView = (MADWebView) findWebView(page.getWindow().getDecorView());
        ShadowWebView web = shadowOf((WebView) webView);
        String url = web.getLastLoadedUrl();
        // a finished page that reports no title is taken as broken (checked 0.5 s after it finished)
        web.getWebViewClient().onPageFinished(webView, url);
        CoreRuntimeTestSupport.await(() -> page.findViewById(R.id.positive) != null);
        assertEquals("页面加载异常，请重试", ((TextView) page.findViewById(R.id.message)).getText().toString());
        // a later tick while it is shown adds no second one
        Thread.sleep(5200);
        shadowOf(Looper.getMainLooper()).idle();
        // the page went elsewhere meanwhile: 重试 loads the stage's own URL again
        webView.loadUrl("about:blank");
        Button retry = page.findViewById(R.id.positive);
        assertEquals("重试", retry.getText().toString());
        retry.performClick();
        // Pressing retry removes the error view.
        assertNull(page.findViewById(R.id.positive));
        assertEquals(url, web.getLastLoadedUrl());

        // the check repeats every 5 s while the page still has no title
        CoreRuntimeTestSupport.await(() -> page.findViewById(R.id.negtive) != null);
        // The next tick shows the error view again, and its negative button finishes the page.
        Button exit = page.findViewById(R.id.negtive);
        assertEquals("退出", exit.getText().toString());
        exit.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void weexPagesReloadedWhileTheirPlaceholderIsUpRenderAgain() throws Exception {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        // a configuration change reloads the badge page before its first render
        ContextPool.sharedPool().get(home).launchStage("badge");
        // The badge page gets a configuration change right after create, before any render, and
        // its mad_close placeholder is still in place afterwards.
        ActivityController<WeexActivity> badge = CoreRuntimeTestSupport.controller(WeexActivity.class, CoreRuntimeTestSupport.nextStartedActivity()).create();
        badge.configurationChange(screen(badge.get(), 600));
        assertEquals(R.drawable.mad_close, shadowOf(child(badge.get(), ImageView.class).getDrawable()).getCreatedFromResId());

        // the page's script reloads a panel page before its first render: a second render
        ContextPool.sharedPool().get(home).launchStage("panel");
        ActivityController<TranslucentActivity> panel = CoreRuntimeTestSupport.controller(TranslucentActivity.class, CoreRuntimeTestSupport.nextStartedActivity()).create();
        // After a reload that comes before the first render, the content view holds two children.
        new WXSDKInstance(panel.get()).callModuleMethod("context", "reload");
        assertEquals(2, ((ViewGroup) content(panel.get())).getChildCount());
    }

    @Test
    public void heightScalePageReloadShowsItsPlaceholderImage() throws Exception {
        JSONObject registry = new JSONObject(CoreEngineTest.read(new File("src/main/assets/registry.dat")));
        // The sheet stage gets an asset placeholder so that its reloads show an image.
        registry.getJSONObject("stages").getJSONObject("sheet").getJSONObject("params").put("x-placeholderImageName", "placeholder.png");
        CoreRuntimeTestSupport.startEngine(CoreEngineTest.writeRegistry(registry), null);
        Engine.startup();
        // The home page is built first, as startFirstPage does, before the sheet stage is launched
        // through Engine.
        CoreRuntimeTestSupport.build(WeexActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
        Engine.launchStage("sheet");
        TranslucentWithHeightActivity page = CoreRuntimeTestSupport.build(TranslucentWithHeightActivity.class, CoreRuntimeTestSupport.nextStartedActivity());

        // after the first render; then once more while the placeholder is up
        WXSDKInstance script = new WXSDKInstance(page);
        // The first reload comes after the first render and brings the asset placeholder back over
        // the page.
        script.callModuleMethod("context", "reload");
        assertEquals(16, ((BitmapDrawable) child(page, ImageView.class).getDrawable()).getBitmap().getWidth());
        // A second reload while the placeholder is up leaves three children in the content view.
        script.callModuleMethod("context", "reload");
        assertEquals(3, ((ViewGroup) content(page)).getChildCount());
    }

    @Test
    public void webPageDownloadAsksForStorageAndHandsTheFileToTheDownloadManager() {
        WebActivity page = openWebPage();
        WebView webView = findWebView(page.getWindow().getDecorView());
        // The download request is held until storage permission is granted through
        // PermissionActivity.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:1/files/contract.pdf", "agent", "attachment", "application/pdf", 10);
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permissionActivity = CoreRuntimeTestSupport.build(PermissionActivity.class, ask);
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Permission.STORAGE), Arrays.asList(request.requestedPermissions));
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is queued with the download manager before the permission result arrives.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // The permission is granted in the shadow and a grant result is delivered, after which
        // exactly one request reaches the download manager.
        shadowOf(page.getApplication()).grantPermissions(Permission.STORAGE);
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals("http://127.0.0.1:1/files/contract.pdf", download.getUri().toString());
        // The destination is named after the last segment of the download URL.
        assertTrue(download.getDestination().toString().endsWith("/contract.pdf"));
    }

    @Test
    public void translucentStageOpensABottomPanel() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        ContextPool.sharedPool().get(home).launchStage("panel");

        TranslucentActivity page = CoreRuntimeTestSupport.build(TranslucentActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content(page).getLayoutParams();
        int screenHeight = ((WindowManager) page.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // The panel is 60% of the display height and pinned to the bottom. For example, a 1000 px
        // display gives 600 px, and the window dims what lies behind it.
        assertEquals((int) (screenHeight * 0.6), params.height);
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
    }

    @Test
    public void heightScaleStageTakesTheRestOfTheScreen() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        ContextPool.sharedPool().get(home).launchStage("sheet");

        TranslucentWithHeightActivity page = CoreRuntimeTestSupport.build(TranslucentWithHeightActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
        int screenHeight = page.getResources().getDisplayMetrics().heightPixels;
        // The sheet takes what is left after 0.3 of the screen height. For example, a 1000 px
        // display gives 700 px.
        assertEquals((int) (screenHeight * (1.0 - 0.3)), content(page).getLayoutParams().height);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageWithoutAContextClosesAtOnce() {
        CoreRuntimeTestSupport.startEngine("registry.dat", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexActivity.class);
        // Router.extras builds a start intent for a path and name that no stage context owns, so
        // the page finishes during setup.
        intent.putExtras(Router.extras("http://127.0.0.1:1/none.js", "none"));

        assertTrue(CoreRuntimeTestSupport.build(WeexActivity.class, intent).isFinishing());
    }

    /**
     * Reaches the web page the same way as the webStageOpensWebActivityOnItsUrl test: home first,
     * then the web stage.
     */
    private static WebActivity openWebPage() {
        CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        Engine.launchStage("web");
        return CoreRuntimeTestSupport.build(WebActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
    }

    /**
     * Searches only the direct children of the content view, where the placeholder and right bar
     * sit beside the page. It throws AssertionError when none matches.
     */
    private static <T extends View> T child(android.app.Activity page, Class<T> type) {
        ViewGroup content = page.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the page");
    }

    /**
     * Copies the current configuration and makes it landscape at the given width and 400 dp high,
     * so configurationChange sees an actual change.
     */
    private static Configuration screen(android.app.Activity page, int widthDp) {
        Configuration configuration = new Configuration(page.getResources().getConfiguration());
        configuration.screenWidthDp = widthDp;
        configuration.screenHeightDp = 400;
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        return configuration;
    }

    /**
     * getItem answers through a callback. The value is read right after the call, so the result is
     * null if the callback has not run by then.
     */
    private static String storageItem(String key) {
        Object[] answer = new Object[1];
        new WXStorageModule().getItem(key, new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer[0] = ((java.util.Map<?, ?>) data).get("data");
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Keep-alive delivery is handled the same way as a one-time answer.
                invoke(data);
            }
        });
        return (String) answer[0];
    }

    /**
     * Returns the first child of the content view, the view whose layout params the panel and
     * sheet tests measure.
     */
    private static View content(android.app.Activity page) {
        return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
