/*
 * Drives SocialAPI.runOauthApply and runOauthDelete on a Robolectric activity and checks what each
 * platform reports through a Recorder. Every test resets library state and sets keys for WeChat,
 * QQ and Weibo, so the outcome depends only on which app package the test installs. When an app is
 * installed, the test reads the login intent the activity started, builds that app's reply by hand
 * and passes it to SocialAPI.onActivityResult, the way a host activity forwards its results.
 */
package com.melvitix.share.auth.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.ShareTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Authorization through SocialAPI, with the platform's app missing and (QQ, Weibo) with it installed. */
@RunWith(RobolectricTestRunner.class)
public class SocialAPIAuthorizeTest {
    private Activity activity;
    private SocialAPI api;
    private ShareTestSupport.Recorder listener;

    @Before
    public void setUp() throws Exception {
        // reset clears the singleton field before getInstance is called below.
        ShareTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = SocialAPI.getInstance(activity);
        listener = new ShareTestSupport.Recorder();
        PlatformConfiguration.setWeChat("wx0001", "wxsecret");
        PlatformConfiguration.setQQ("1101", "qqkey");
        PlatformConfiguration.setSinaWeibo("2001", "wbsecret", "https://example.com/wb");
    }

    @Test
    public void authorizeWithoutTheAppReportsAnErrorForEachPlatform() {
        // No package is installed yet, so each apply reports an error with action 0.
        api.runOauthApply(activity, PlatformEnum.WX_SCENE, listener);
        api.runOauthApply(activity, PlatformEnum.QQ, listener);
        api.runOauthApply(activity, PlatformEnum.SINA_WEIBO, listener);

        // The messages are matched exactly, and the Weibo one includes the exception class name in
        // front of its text.
        assertEquals(Arrays.asList("error WX_SCENE 0 未安装微信", "error QQ 0 没有安装QQ",
                "error SINA_WEIBO 0 com.sina.weibo.sdk.exception.WeiboException: Weibo is not installed"), listener.events);
        assertFalse(api.isInstalled(activity, PlatformEnum.SINA_WEIBO));
    }

    @Test
    public void qqLoginResultFromTheQqAppReachesListenerAndIsKeptUntilDeleted() {
        // Registering the QQ package lets the install check pass, so the login activity is started
        // for a result.
        ShareTestSupport.installApp(activity, "com.tencent.mobileqq");
        api.runOauthApply(activity, PlatformEnum.QQ, listener);

        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the QQ login starts with is 11101; the reply below is passed to
        // onActivityResult with that same code.
        assertEquals(11101, login.requestCode);
        assertEquals("com.tencent.mobileqq", login.intent.getComponent().getPackageName());
        // key_response carries the JSON reply as one string, with ret 0, an openid, a token and an
        // expiry.
        Intent answer = new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\",\"expires_in\":\"7776000\"}");
        api.onActivityResult(11101, Activity.RESULT_OK, answer);

        assertTrue(listener.events.get(0).startsWith("complete QQ 0 {"));
        assertTrue(listener.events.get(0).contains("access_token=TOKEN1"));
        // The openid value reaches the listener under the key uid.
        assertTrue(listener.events.get(0).contains("uid=OPEN1"));
        // A successful login is stored, so isAuthorized answers true until runOauthDelete.
        assertTrue(api.isAuthorized(activity, PlatformEnum.QQ));
        api.runOauthDelete(activity, PlatformEnum.QQ, listener);
        // Delete completes with action 1 and a null map.
        assertEquals("complete QQ 1 null", listener.events.get(1));
        assertFalse(api.isAuthorized(activity, PlatformEnum.QQ));
    }

    @Test
    public void qqLoginCancelledInTheQqAppReportsCancelAndTheHostsOwnResultIsIgnored() {
        ShareTestSupport.installApp(activity, "com.tencent.mobileqq");
        api.runOauthApply(activity, PlatformEnum.QQ, listener);
        // The listener records only the cancel, so this RESULT_OK with an unrelated request code
        // and null data produces no event.
        api.onActivityResult(4321, Activity.RESULT_OK, null);      // the host's own request
        api.onActivityResult(11101, Activity.RESULT_CANCELED, null);

        // A RESULT_CANCELED under QQ's request code becomes onCancel, and no login is stored.
        assertEquals(Arrays.asList("cancel QQ 0"), listener.events);
        assertFalse(api.isAuthorized(activity, PlatformEnum.QQ));
    }

    @Test
    public void weiboAuthorizationIsKeptSeenAndDeletedThroughSocialApi() {
        ShareTestSupport.installApp(activity, "com.sina.weibo");
        assertTrue(api.isInstalled(activity, PlatformEnum.SINA_WEIBO));
        api.runOauthApply(activity, PlatformEnum.SINA_WEIBO, listener);

        // The Weibo request code is not fixed here, so the reply reuses the code from the intent
        // that was started.
        ShadowActivity.IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
        // Weibo's reply uses plain extras rather than a JSON string, and all three come back in
        // the sorted map.
        Intent answer = new Intent().putExtra("uid", "U1").putExtra("access_token", "WBTOKEN").putExtra("expires_in", "3600");
        api.onActivityResult(sso.requestCode, Activity.RESULT_OK, answer);

        assertEquals("complete SINA_WEIBO 0 {access_token=WBTOKEN, expires_in=3600, uid=U1}", listener.events.get(0));
        assertTrue(api.isAuthorized(activity, PlatformEnum.SINA_WEIBO));
        api.runOauthDelete(activity, PlatformEnum.SINA_WEIBO, listener);
        assertEquals("complete SINA_WEIBO 1 null", listener.events.get(1));
        assertFalse(api.isAuthorized(activity, PlatformEnum.SINA_WEIBO));
    }
}
