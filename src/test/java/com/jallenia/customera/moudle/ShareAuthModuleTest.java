/*
 * Registers ShareAuthModule under share_auth_module and calls it through a fresh WXSDKInstance for
 * each test, collecting every callback answer in order. The tests cover initKey's handling of
 * incomplete keys, QQ login through an activity result, failures when WeChat or QQ is absent, and
 * the share board's cancel and pick. They also cover shares with storage permission granted, and
 * activity results that are not the module's or that come back from settings.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.jallenia.customera.component.ComponentPage;
import com.alibaba.fastjson.JSON;
import com.jallenia.customera.R;
import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.ShareTestSupport;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** share_auth_module called as a Weex page calls it, on a phone without WeChat (and without QQ unless installed here). */
@RunWith(RobolectricTestRunner.class)
public class ShareAuthModuleTest {
    private static final String MODULE = "share_auth_module";
    /**
     * A complete key pair for both WeChat and QQ, so initKey can configure every platform.
     */
    private static final String KEYS = "{\"wxAppId\":\"wx0001\",\"wxAppKey\":\"wxsecret\",\"qqAppId\":\"1101\",\"qqAppKey\":\"qqkey\"}";

    private Activity activity;
    private WXSDKInstance instance;
    private ComponentPage.Answers answers;

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.reset();
        WXSDKEngine.registerModule(MODULE, ShareAuthModule.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        answers = new ComponentPage.Answers();
    }

    /**
     * Every module call goes through here and is followed by ShareTestSupport.idleMain before any
     * assertion reads answers.
     */
    private void call(String method, Object... args) {
        instance.callModuleMethod(MODULE, method, args);
        ShareTestSupport.idleMain();
    }

    /**
     * Compares answers as parsed JSON objects, so key order and spacing do not matter; the count
     * must also match exactly.
     */
    private void assertAnswers(String... expectedJson) {
        assertEquals(expectedJson.length, answers.values.size());
        for (int i = 0; i < expectedJson.length; i++) {
            assertEquals(JSON.parseObject(expectedJson[i]), JSON.parseObject((String) answers.values.get(i)));
        }
    }

    @Test
    public void initKeyConfiguresOnlyThePairsThatAreComplete() {
        // The WeChat id contains a space and the QQ pair lacks its key. The expected result is a
        // WeChat id without the space on both WeChat platforms, and no QQ id.
        call("initKey", "", "{\"wxAppId\":\"wx 0001\",\"wxAppKey\":\"wxsecret\",\"qqAppId\":\"1101\"}");

        assertEquals("wx0001", PlatformConfiguration.getPlatform(PlatformEnum.WX_SCENE_TIMELINE).getAppId());
        assertTrue(PlatformConfiguration.getPlatform(PlatformEnum.WX_SCENE).isConfigured());
        assertNull(PlatformConfiguration.getPlatform(PlatformEnum.QQ).getAppId());
    }

    @Test
    public void loginQqAnswersTheTokenTheQqAppReturns() {
        // With the QQ package installed, loginQQ starts an activity for a result, and the test
        // answers that request with a key_response JSON carrying the token.
        ShareTestSupport.installApp(activity, "com.tencent.mobileqq");
        call("initKey", "", KEYS);
        call("loginQQ", answers);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        Intent answer = new Intent().putExtra("key_response",
                "{\"ret\":0,\"openid\":\"OPEN1\",\"access_token\":\"TOKEN1\",\"expires_in\":\"7776000\"}");
        instance.onActivityResult(login.requestCode, Activity.RESULT_OK, answer);

        // Only the access_token is passed on, as msg with status "0".
        assertAnswers("{\"status\":\"0\",\"msg\":\"TOKEN1\"}");
    }

    @Test
    public void loginQqAnswersFailureWhenQqIsMissing() {
        // No QQ package is installed here, and exactly one failure answer is expected.
        call("initKey", "", KEYS);
        call("loginQQ", answers);

        assertAnswers("{\"status\":\"fail\",\"errMsg\":\"授权失败\"}");
    }

    @Test
    public void shareTextAnswersFailureWhenWeChatIsMissing() {
        call("initKey", "", KEYS);
        call("shareText", "hello", "wx", answers);

        assertAnswers("{\"status\":\"fail\",\"errMsg\":\"分享失败\"}");
    }

    @Test
    public void shareTextShowAnswersWhatIsPickedOnTheBoard() {
        call("initKey", "", KEYS);
        // The first board is cancelled and answers the cancel message; the second picks the WeChat
        // circle item, which fails without WeChat.
        call("shareTextShow", "hello", "wx", answers);
        Dialog board = ShadowDialog.getLatestDialog();
        board.findViewById(R.id.lay_cancel).performClick();
        call("shareTextShow", "hello", "wx", answers);
        ShadowDialog.getLatestDialog().findViewById(R.id.lay_wx_circle).performClick();
        ShareTestSupport.idleMain();

        assertAnswers("{\"status\":\"fail\",\"errMsg\":\"分享取消\"}", "{\"status\":\"fail\",\"errMsg\":\"分享失败\"}");
    }

    @Test
    public void shareWebAndImageAnswerWithStoragePermissionGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("initKey", "", KEYS);
        call("shareWeb", "{\"title\":\"t\",\"content\":\"c\",\"url\":\"https://example.com\"}", "wx", answers);
        // An empty ref makes shareImg answer a plain string rather than JSON, and text that is not
        // JSON makes shareWeb fail with a different message.
        call("shareImg", "", "wx", answers);
        call("shareWeb", "not json", "wx", answers);

        assertEquals(JSON.parseObject("{\"status\":\"fail\",\"errMsg\":\"分享失败\"}"), JSON.parseObject((String) answers.values.get(0)));
        assertEquals("ref为空", answers.values.get(1));
        assertEquals(JSON.parseObject("{\"status\":\"fail\",\"errMsg\":\"分享失败:分享内容格式不正确\"}"),
                JSON.parseObject((String) answers.values.get(2)));
        assertEquals(3, answers.values.size());
    }

    @Test
    public void activityResultsOfOtherRequestsPassAndSettingsReturnAnswersDenied() {
        call("initKey", "", KEYS);
        // without WeChat the login fails at once
        call("loginWX", answers);
        // Request code 12345 is not the module's and adds no answer; 20005 is answered with the
        // second failure message.
        instance.onActivityResult(12345, Activity.RESULT_OK, null);
        instance.onActivityResult(20005, Activity.RESULT_CANCELED, null);

        assertAnswers("{\"status\":\"fail\",\"errMsg\":\"授权失败\"}", "{\"status\":\"fail\",\"errMsg\":\"申请权限被拒绝\"}");
    }
}
