package tech.belnevex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The tracker keeps the activity stack and, when the app goes to the background, shows the
 * page's background tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreLifecycleTrackerTest {

    @After
    public void tearDown() {
        CoreRuntimeTestSupport.finishAll();
    }

    @Test
    public void goingToTheBackgroundShowsTheStageTip() {
        // Engine's own tracker also counts the activities other test classes left started, so
        // this test watches a tracker of its own, registered as Engine registers it
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecycleTracker(null));
        WeexActivity page = CoreRuntimeTestSupport.startFirstPage(WeexActivity.class);
        assertSame(page, AppManagerDelegate.getInstance().currentActivity());
        ContextPool.sharedPool().get(page).sessionSetString("x-backStageTip", "应用已切换到后台");

        CoreRuntimeTestSupport.stop(page);
        assertNull(ShadowToast.getTextOfLatestToast());
        CoreRuntimeTestSupport.stop(CoreRuntimeTestSupport.launcher());

        assertEquals("应用已切换到后台", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDestroyedActivityLeavesTheStack() {
        CoreRuntimeTestSupport.startEngine("registry.dat", null);
        Activity second = CoreRuntimeTestSupport.build(Activity.class, new Intent());
        assertSame(second, AppManagerDelegate.getInstance().currentActivity());

        CoreRuntimeTestSupport.destroy(second);

        assertSame(CoreRuntimeTestSupport.launcher(), AppManagerDelegate.getInstance().currentActivity());
        AppManagerDelegate.getInstance().exitApp();
        assertNull(AppManagerDelegate.getInstance().currentActivity());
    }
}
