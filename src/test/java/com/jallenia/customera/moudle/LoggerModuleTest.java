/*
 * Checks that the weex-logger module, called the way a page's script calls it, writes one debug
 * line and one error line to the Android log. Both go under the tag LoggerModule, in call order,
 * with the messages unchanged.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import tech.belnevex.core.utils.MADPLogger;

@RunWith(RobolectricTestRunner.class)
public class LoggerModuleTest {

    @Test
    public void printsThePagesDebugAndErrorLines() {
        // Debug output is switched on before the calls, so the debug line is expected as well as
        // the error line.
        MADPLogger.setIsDebug(true);
        ModulesPage page = new ModulesPage();
        page.call("weex-logger", "printdebug", "page loaded");
        page.call("weex-logger", "printError", "page failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LoggerModule");
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("page loaded", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("page failed", logs.get(1).msg);
    }
}
