package com.jallenia.customera.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.ShareTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() throws Exception {
        ShareTestSupport.reset();
        PlatformConfiguration.setWeChat("wx0001", "wxsecret");
    }

    @Test
    public void anIntentThatIsNotFromWeChatClosesThePage() {
        Intent intent = new Intent().putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
    }
}
