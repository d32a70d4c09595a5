/*
 * Runs shares through ShareAction.doShare, the way the app's share module starts them, and checks
 * both the intent the activity started and the lines the Recorder got. No WeChat, QQ or Weibo
 * package is installed, so SMS and email are the only shares expected to start an intent. The
 * other platforms must fail with their expected message and start nothing. Each share is followed
 * by idleMain, so intents and events are read only after queued main-looper work has run.
 */
package com.melvitix.share.auth.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.ShareTestSupport;
import com.melvitix.share.auth.share.action.ShareAction;
import com.melvitix.share.auth.share.content.ShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

/** Shares through ShareAction.doShare, as the app's share module starts them, on a phone without WeChat, QQ or Weibo. */
@RunWith(RobolectricTestRunner.class)
public class SocialAPIShareTest {
    private Activity activity;
    private ShareTestSupport.Recorder listener;

    @Before
    public void setUp() throws Exception {
        // No keys are set here, because the last test depends on their absence; the test that
        // needs configured platforms sets them itself.
        ShareTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        listener = new ShareTestSupport.Recorder();
    }

    /**
     * A new ShareAction is built for each call, so the listener is the only object shared between
     * calls in one test.
     */
    private void share(PlatformEnum platform, ShareContent content) {
        new ShareAction(activity).setShareContent(content).setSharePlatform(platform).setShareListener(listener).doShare();
        ShareTestSupport.idleMain();
    }

    @Test
    public void smsShareOpensMessagingWithTextAndLinkAndReportsResult() {
        // With both text and a target URL, the SMS body joins them with one space.
        share(PlatformEnum.SMS, new ShareAction.Builder().setText("租赁合同").setTargetUrl("https://example.com/c/1").build());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // The data is smsto: with no number, so no recipient is chosen in advance.
        assertEquals("smsto:", started.getDataString());
        assertEquals("租赁合同 https://example.com/c/1", started.getStringExtra("sms_body"));
        assertEquals(Collections.singletonList("result SMS"), listener.events);
    }

    @Test
    public void emailShareOpensChooserWithSubjectAndBodyAndReportsResult() {
        share(PlatformEnum.EMAIL, new ShareAction.Builder().setTitle("账单").setText("本月应付 100 元").build());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is wrapped in a chooser, so the test unwraps EXTRA_INTENT before it
        // checks the fields.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The title becomes EXTRA_SUBJECT and the text becomes EXTRA_TEXT, sent with the
        // message/rfc822 MIME type.
        assertEquals("message/rfc822", email.getType());
        assertEquals("账单", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("本月应付 100 元", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList("result EMAIL"), listener.events);
    }

    @Test
    public void shareBoardSharesToThePlatformPicked() {
        // The action gets content and a listener but no platform; the item picked on the board
        // supplies the platform.
        ShareAction action = new ShareAction(activity).setShareListener(listener)
                .setShareContent(new ShareAction.Builder().setText("租赁合同").build());
        SocialAPI.getInstance(activity).openShareBoard(activity, action);
        // The click index comes from getSupportPlatforms, so this test relies on the board listing
        // platforms in that order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(PlatformEnum.getSupportPlatforms().indexOf(PlatformEnum.SMS));
        ShareTestSupport.idleMain();

        // With no target URL, the SMS body is exactly the text, with nothing appended.
        assertEquals("租赁合同", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        assertEquals(Collections.singletonList("result SMS"), listener.events);
    }

    @Test
    public void smsAndEmailWithoutTheirContentReportErrorAndStartNothing() {
        // A title alone is refused for SMS, and text without a title is refused for email; each
        // reports its own message.
        share(PlatformEnum.SMS, new ShareAction.Builder().setTitle("only a title").build());
        share(PlatformEnum.EMAIL, new ShareAction.Builder().setText("no subject").build());

        // Neither refused share starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("error SMS 分享内容格式不正确", "error EMAIL 分享内容类型不支持"), listener.events);
    }

    @Test
    public void weChatQqAndWeiboSharesReportTheAppIsMissing() {
        // Keys are set so the failures come from the missing apps and not from missing
        // configuration.
        PlatformConfiguration.setWeChat("wx0001", "wxsecret");
        PlatformConfiguration.setQQ("1101", "qqkey");
        PlatformConfiguration.setSinaWeibo("2001", "wbsecret", "https://example.com/wb");
        // QQ is given a 40 by 20 bitmap as its content instead of text.
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

        share(PlatformEnum.WX_SCENE_TIMELINE, new ShareAction.Builder().setText("hi").build());
        share(PlatformEnum.QQ, new ShareAction.Builder().setBitmap(picture).build());
        share(PlatformEnum.SINA_WEIBO, new ShareAction.Builder().setText("hi").build());

        // These share messages are not the ones authorization reports for the same platforms; QQ's
        // text, for one, differs.
        assertEquals(Arrays.asList("error WX_SCENE_TIMELINE 未安装微信", "error QQ 没有安装应用", "error SINA_WEIBO 未安装客户端"),
                listener.events);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareToAnUnconfiguredPlatformReportsMissingKeys() {
        // After reset, WX_SCENE has no app id or key, so the share reports the configuration
        // error.
        share(PlatformEnum.WX_SCENE, new ShareAction.Builder().setText("hi").build());

        assertEquals(Collections.singletonList("error WX_SCENE 没有配置相关的appId,appKey"), listener.events);
    }
}
