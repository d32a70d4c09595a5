/*
 * Calls the Weex module named context through WXSDKInstance.callModuleMethod on instances built
 * around real Robolectric activities, so each call answers from the context of that activity.
 * CoreRuntimeTestSupport starts the engine and the first page, builds each launched activity from
 * the intent it started, and waits for finishes that come later. tearDown finishes every activity
 * so the next test starts with none. Numeric answers come back as long values, and the last test
 * checks the fallbacks for an activity that has no context.
 */
package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The page's context module, called as a Weex page calls it, answers from that page's
 * context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreContextModuleTest {

    @After
    public void tearDown() {
        CoreRuntimeTestSupport.finishAll();
    }

    @Test
    public void groupsAnswerFromThePagesContext() throws Exception {
        WXSDKInstance page = new WXSDKInstance(CoreRuntimeTestSupport.startFirstPage(WeexActivity.class));

        // The first page's x-funcName is home, which is also the name navigationGetCurrent
        // reports.
        assertEquals("home", page.callModuleMethod("context", "getParam", "x-funcName"));
        assertEquals("http://127.0.0.1:" + Engine.proxyGetPort() + "/home/img/logo.png",
                page.callModuleMethod("context", "getMappedUrl", "img/logo.png"));
        assertEquals("leasing-customer", new JSONObject((String) page.callModuleMethod("context", "getAppInfo")).getString("app_id"));
        assertEquals("home", page.callModuleMethod("context", "navigationGetCurrent"));
        // Yes/no answers come back as 1L or 0L: web is an available stage and none is not.
        assertEquals(1L, page.callModuleMethod("context", "isStageAvailable", "web"));
        assertEquals(0L, page.callModuleMethod("context", "isStageAvailable", "none"));
        assertEquals((long) Engine.proxyGetPort(), page.callModuleMethod("context", "proxyGetPort"));
        assertEquals("android", page.callModuleMethod("context", "envGet", "OSType"));

        // A session string set from the page reads back the same through Engine.sessionGetString.
        page.callModuleMethod("context", "sessionSetString", "step", "2");
        assertEquals("2", page.callModuleMethod("context", "sessionGetString", "step"));
        assertEquals("2", Engine.sessionGetString("step"));
        // A value stored with secureSetSm4 reads back through secureGetSm4, but secureGetString on
        // the same key returns an empty string.
        page.callModuleMethod("context", "secureSetSm4", "card", "6222020000000000");
        assertEquals("6222020000000000", page.callModuleMethod("context", "secureGetSm4", "card"));
        assertEquals("", page.callModuleMethod("context", "secureGetString", "card"));
    }

    @Test
    public void tokenIsSetCheckedReadAndCleared() {
        WXSDKInstance page = new WXSDKInstance(CoreRuntimeTestSupport.startFirstPage(WeexActivity.class));
        // exp is one hour from now in epoch seconds, so the token has not expired when checkToken
        // runs.
        long exp = System.currentTimeMillis() / 1000 + 3600;

        // setToken answers 0 on success and keeps the token unchanged, as getAuthToken shows.
        assertEquals(0L, page.callModuleMethod("context", "setToken", jwt("{\"name\":\"Li\",\"exp\":" + exp + "}")));
        assertEquals(0L, page.callModuleMethod("context", "checkToken"));
        // The claim keys come back comma-joined in the order the payload lists them.
        assertEquals("name,exp", page.callModuleMethod("context", "getTokenClaimKeys"));
        assertEquals("Li", page.callModuleMethod("context", "getTokenClaimString", "name"));
        assertEquals(jwt("{\"name\":\"Li\",\"exp\":" + exp + "}"), Engine.getAuthToken());

        // After clearToken, checkToken answers 1. not-a-token is refused with 1. A well-formed
        // token with exp 1, long past, is still stored with 0, but checkToken then answers 2.
        page.callModuleMethod("context", "clearToken");
        assertEquals(1L, page.callModuleMethod("context", "checkToken"));
        assertEquals(1L, page.callModuleMethod("context", "setToken", "not-a-token"));
        assertEquals(0L, page.callModuleMethod("context", "setToken", jwt("{\"exp\":1}")));
        assertEquals(2L, page.callModuleMethod("context", "checkToken"));
    }

    @Test
    public void aLaunchedStageReturnsItsValueToThePageBelow() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        // A query after the stage name reaches the launched page as its extra, so panel?order=7
        // gives order=7.
        new WXSDKInstance(home).callModuleMethod("context", "launchStage", "panel?order=7");
        // The panel stage opens a TranslucentActivity, built from the intent home started.
        TranslucentActivity panel = CoreRuntimeTestSupport.build(TranslucentActivity.class, CoreRuntimeTestSupport.nextStartedActivity());
        WXSDKInstance panelPage = new WXSDKInstance(panel);
        assertEquals("order=7", panelPage.callModuleMethod("context", "getExtra"));

        panelPage.callModuleMethod("context", "finishWithReturnValue", "paid");

        // The finish comes later, so the test waits for it before reading home's return value and
        // current page name.
        CoreRuntimeTestSupport.await(panel::isFinishing);
        assertEquals("paid", new WXSDKInstance(home).callModuleMethod("context", "getReturnValue"));
        assertEquals("home", new WXSDKInstance(home).callModuleMethod("context", "navigationGetCurrent"));
    }

    @Test
    public void nextAndFinishToFollowTheRegistry() {
        WeexActivity home = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        // next starts web, whose name arrives in the __Name extra.
        new WXSDKInstance(home).callModuleMethod("context", "next");
        Intent web = CoreRuntimeTestSupport.nextStartedActivity();
        assertEquals("web", web.getStringExtra("__Name"));
        WebActivity webPage = CoreRuntimeTestSupport.build(WebActivity.class, web);
        // The stage is launched through webPage's context taken from the pool rather than through
        // a module call; sheet opens a TranslucentWithHeightActivity.
        ContextPool.sharedPool().get(webPage).launchStage("sheet");
        TranslucentWithHeightActivity sheet = CoreRuntimeTestSupport.build(TranslucentWithHeightActivity.class, CoreRuntimeTestSupport.nextStartedActivity());

        // finishTo home must close both pages above home, sheet and web, while home keeps running.
        new WXSDKInstance(sheet).callModuleMethod("context", "finishTo", "home");

        CoreRuntimeTestSupport.await(() -> sheet.isFinishing() && webPage.isFinishing());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void aPageWithoutAContextGetsTheFallbacks() {
        // The engine starts with registry.dat and no first page, so the current activity is the
        // launcher, which has no page context.
        CoreRuntimeTestSupport.startEngine("registry.dat", null);
        Activity launcher = AppManagerDelegate.getInstance().currentActivity();
        WXSDKInstance page = new WXSDKInstance(launcher);

        // The fallbacks are an empty string for getParam and -1 for proxyGetPort and for setToken,
        // even with a well-formed token.
        assertEquals("", page.callModuleMethod("context", "getParam", "x-funcName"));
        assertEquals(-1L, page.callModuleMethod("context", "proxyGetPort"));
        assertEquals(-1L, page.callModuleMethod("context", "setToken", jwt("{\"name\":\"Li\"}")));
    }

    /**
     * Builds an unsigned token: URL-safe Base64 without padding of a header with alg none and of
     * the claims, joined by dots and ending with an empty signature part.
     */
    private static String jwt(String claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
