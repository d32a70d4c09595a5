/*
 * Checks that turning on the cockroach option routes an uncaught exception from a background
 * thread to the engine's own handler, which shows up as a log line. The test starts the engine
 * with logging on, lets a worker thread throw, then searches Robolectric's captured log. tearDown
 * switches debug logging off and exits the app so that static state does not carry into later
 * tests.
 */
package tech.belnevex.core.crash;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.EnvironmentConfig;
import tech.belnevex.core.utils.MADPLogger;

@RunWith(RobolectricTestRunner.class)
public class CoreExceptionGuardTest {

    @After
    public void tearDown() {
        MADPLogger.setIsDebug(false);
        AppManagerDelegate.getInstance().exitApp();
    }

    /**
     * Scans every message captured by Robolectric's ShadowLog and returns true only on an exact,
     * case-sensitive match.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (message.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void cockroachOptionReportsCrashesThroughEnginesCallback() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Engine.initEnvironment(application, new EnvironmentConfig.Builder().setNeedVerifyProcessInfo(false)
                .setOpenLog(true).setOpenCockroach(true).build(), null);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash in a worker thread");
        });
        crashing.start();
        // Waits at most five seconds for the worker to end, so the handler has run before the log
        // is searched.
        crashing.join(5000);

        assertTrue(logged("Engine::onUncaughtExceptionHappened"));
    }
}
