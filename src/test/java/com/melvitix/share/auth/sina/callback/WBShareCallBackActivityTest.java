/*
 * Runs a Weibo text share with the Weibo package installed, then plays the Weibo app's reply: an
 * intent with the SDK request action, addressed to this app's package and carrying the transaction
 * id from the outgoing intent. The test checks that the manifest resolves that action to
 * WBShareCallBackActivity. It then starts that activity with the reply and expects one result line
 * in the share's Recorder and the screen to be finishing.
 */
package com.melvitix.share.auth.sina.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.ShareTestSupport;
import com.melvitix.share.auth.share.action.ShareAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The Weibo app answers a share through the callback screen, which hands the result to the share's listener. */
@RunWith(RobolectricTestRunner.class)
public class WBShareCallBackActivityTest {

    @Test
    public void theWeiboAppsAnswerReachesTheShareListenerAndTheScreenCloses() throws Exception {
        ShareTestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTestSupport.installApp(activity, "com.sina.weibo");
        // Weibo keys are set after reset, because reset leaves the platform unconfigured.
        PlatformConfiguration.setSinaWeibo("2001", "wbsecret", "https://example.com/wb");
        ShareTestSupport.Recorder listener = new ShareTestSupport.Recorder();
        new ShareAction(activity).setShareContent(new ShareAction.Builder().setText("租赁合同").build())
                .setSharePlatform(PlatformEnum.SINA_WEIBO).setShareListener(listener).doShare();
        ShareTestSupport.idleMain();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The outgoing intent is addressed directly to the Weibo package.
        assertEquals("com.sina.weibo", sent.getPackage());

        // the Weibo app answers "shared" with the action the callback screen is declared for
        Intent answer = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage(activity.getPackageName())
                .putExtra("_weibo_resp_errcode", 0).putExtra("_weibo_transaction", sent.getStringExtra("_weibo_transaction"));
        // Resolving the reply through the package manager checks the manifest's intent filter, so
        // a changed or missing filter fails here.
        assertEquals(WBShareCallBackActivity.class.getName(),
                activity.getPackageManager().resolveActivity(answer, 0).activityInfo.name);
        // Once setup has driven the activity through its start, the listener must already hold the
        // result and the activity must have asked to finish.
        WBShareCallBackActivity callback = Robolectric.buildActivity(WBShareCallBackActivity.class, answer).setup().get();

        assertEquals(Collections.singletonList("result SINA_WEIBO"), listener.events);
        assertTrue(callback.isFinishing());
    }
}
