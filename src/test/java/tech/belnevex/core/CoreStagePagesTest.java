package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tech.belnevex.core.customview.CustomLoadingViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;

/**
 * C2 to C5: a stage launched by the worker opens its page type with its params, and the page's
 * back, reload and close go back through the worker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreStagePagesTest {

    @After
    public void tearDown() {
        MADPCustomViewManager.getInstance().setmCustomLoadingViewTemplate(null);
        CoreRuntimeTestSupport.finishAll();
    }

    @Test
    public void weexPageBackFinishesTheStageThroughTheWorker() {
        WeexActivity page = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        ContextPool.MADContext context = ContextPool.sharedPool().get(page);
        assertEquals("home", context.navigationGetCurrent());

        page.onBackPressed();

        CoreRuntimeTestSupport.await(page::isFinishing);
        assertEquals("", context.navigationGetCurrent());
    }

    @Test
    public void weexPageReloadShowsTheLoadingTemplateAndRendersAgain() {
        List<String> loading = new ArrayList<>();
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

        new WXSDKInstance(page).callModuleMethod("context", "reload");

        CoreRuntimeTestSupport.await(() -> loading.size() == 4);
        assertEquals("start home", loading.get(2));
        assertEquals("end true", loading.get(3));
    }

    @Test
    public void webStageOpensWebActivityOnItsUrl() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        Engine.launchStage("web");

        Intent intent = CoreRuntimeTestSupport.nextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity page = CoreRuntimeTestSupport.build(WebActivity.class, intent);
        WebView webView = findWebView(page.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:" + Engine.proxyGetPort() + "/web/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("web", ContextPool.sharedPool().get(home).navigationGetCurrent());
    }

    @Test
    public void translucentStageOpensABottomPanel() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        ContextPool.sharedPool().get(home).launchStage("panel");

        TranslucentActivity page = CoreRuntimeTestSupport.build(TranslucentActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content(page).getLayoutParams();
        int screenHeight = ((WindowManager) page.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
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
        assertEquals((int) (screenHeight * (1.0 - 0.3)), content(page).getLayoutParams().height);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageWithoutAContextClosesAtOnce() {
        CoreRuntimeTestSupport.startEngine("registry.dat", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeexActivity.class);
        intent.putExtras(Router.extras("http://127.0.0.1:1/none.js", "none"));

        assertTrue(CoreRuntimeTestSupport.build(WeexActivity.class, intent).isFinishing());
    }

    private static View content(android.app.Activity page) {
        return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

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
