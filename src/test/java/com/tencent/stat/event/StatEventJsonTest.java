/*
 * Builds each kind of stat event by hand, serializes it with toJsonString, parses the text back
 * with JSONObject and checks the short keys it wrote. The Before step gives the Robolectric
 * application meta-data with TA_APPKEY and InstallChannel, and events built with a context are
 * expected to report those values as ky and ch. Events built without a context, such as
 * AccountEvent, are checked for their payload fields only, and the account event also for having
 * no ky.
 */
package com.tencent.stat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.tencent.stat.StatAccount;
import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatGameUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatEventJsonTest {

    private Application context;

    @Before
    public void configure() {
        // The meta-data must be on the ApplicationInfo before any event is built, since the ky and
        // ch assertions expect exactly these values.
        context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("TA_APPKEY", "A1B2C3");
        metaData.putString("InstallChannel", "store");
        context.getApplicationInfo().metaData = metaData;
    }

    @Test
    public void accountCustomGameAndMonitorEventsWriteTheirPayload() throws Exception {
        AccountEvent account = new AccountEvent();
        account.account = new StatAccount("10001", 2);
        JSONObject json = new JSONObject(account.toJsonString());
        // et is a per-kind type code; the test pins the value each kind writes.
        assertEquals(1001, json.getInt("et"));
        assertEquals("10001", json.getString("qq"));
        assertEquals(2, json.getInt("acc"));
        // An event built without a context writes no ky entry.
        assertFalse(json.has("ky"));

        CustomEvent custom = new CustomEvent();
        custom.content = new CustomEventContent();
        custom.content.eventId = "buy";
        // With args set and a positive duration, ei, du and ar are all written.
        custom.content.args = new JSONArray().put("x");
        custom.duration = 30;
        json = new JSONObject(custom.toJsonString());
        assertEquals("buy", json.getString("ei"));
        assertEquals(30, json.getLong("du"));
        assertEquals("x", json.getJSONArray("ar").getString(0));
        // In the second pass, args are cleared, properties are set and the duration is 0. kv then
        // appears while du and ar are left out, so a zero duration is written as no duration.
        custom.content.args = null;
        custom.content.properties = new JSONObject().put("k", "v");
        custom.duration = 0;
        json = new JSONObject(custom.toJsonString());
        assertEquals("v", json.getJSONObject("kv").getString("k"));
        assertFalse(json.has("du") || json.has("ar"));

        GameUserEvent game = new GameUserEvent();
        // With no gameUser set, encode returns false.
        assertFalse(game.encode(new JSONObject()));
        game.gameUser = new StatGameUser("north", "player7", "12");
        json = new JSONObject(game.toJsonString());
        assertEquals("north", json.getString("wod"));
        assertEquals("player7", json.getString("gid"));
        assertEquals("12", json.getString("lev"));

        MonitorStatEvent monitor = new MonitorStatEvent();
        // The test expects 120, 300, 900 and 200 back as tm, rq, rp and rc; the 0 and the trailing
        // 1 are not checked.
        monitor.monitor = new StatAppMonitor("login", 120, 300, 900, 0, 200, 1);
        json = new JSONObject(monitor.toJsonString());
        assertEquals(1002, json.getInt("et"));
        assertEquals("login", json.getString("na"));
        assertEquals(120, json.getLong("tm"));
        assertEquals(300, json.getLong("rq"));
        assertEquals(900, json.getLong("rp"));
        assertEquals(200, json.getInt("rc"));
    }

    @Test
    public void errorEventWritesTheCutErrorAndThreadOfCrashes() throws Exception {
        // er holds the first four of the ten characters, "0123", which matches the 4 passed here.
        // The 2 comes back as ea, the thread's name as tn and the 5 as si.
        ErrorEvent error = new ErrorEvent(context, 5, "0123456789", 2, 4, new Thread("worker"), null);
        JSONObject json = new JSONObject(error.toJsonString());
        assertEquals(3, json.getInt("et"));
        assertEquals("0123", json.getString("er"));
        assertEquals(2, json.getInt("ea"));
        assertEquals("worker", json.getString("tn"));
        assertEquals("A1B2C3", json.getString("ky"));
        assertEquals(5, json.getInt("si"));

        // Built from a Throwable, er starts with the exception's toString form, and with no thread
        // given there is no tn.
        ErrorEvent thrown = new ErrorEvent(context, 5, 1, new IllegalStateException("bad state"), null);
        json = new JSONObject(thrown.toJsonString());
        assertTrue(json.getString("er").startsWith("java.lang.IllegalStateException: bad state"));
        assertFalse(json.has("tn"));
    }

    @Test
    public void pageViewCarriesTheCommonFields() throws Exception {
        // The arguments come back as rf home, pi detail, si 9 and du 15.
        JSONObject json = new JSONObject(new PageViewEvent(context, "home", "detail", 9, 15L, null).toJsonString());
        assertEquals(1, json.getInt("et"));
        assertEquals("detail", json.getString("pi"));
        assertEquals("home", json.getString("rf"));
        assertEquals(15, json.getLong("du"));
        assertEquals("A1B2C3", json.getString("ky"));
        assertEquals("store", json.getString("ch"));
        // With nothing else set up, mid comes out as the string 0.
        assertEquals("0", json.getString("mid"));
        assertEquals(9, json.getInt("si"));
        // idx is checked only for being positive, because its exact value is not fixed.
        assertTrue(json.getInt("idx") > 0);
        // A null duration leaves du out of the JSON.
        assertFalse(new JSONObject(new PageViewEvent(context, null, "detail", 9, null, null).toJsonString()).has("du"));
    }

    @Test
    public void networkEventsReportKeyOperatorAndSpecifier() throws Exception {
        JSONObject detector = new JSONObject(new NetworkDetectorEvent(context).toJsonString());
        assertEquals(1005, detector.getInt("et"));
        // The detector writes the literal YOUR_APP_KEY as ky, puts the meta-data key under actky,
        // and uses idx -1005.
        assertEquals("YOUR_APP_KEY", detector.getString("ky"));
        assertEquals("A1B2C3", detector.getString("actky"));
        assertEquals(-1005, detector.getInt("idx"));

        NetworkMonitorEvent monitor = new NetworkMonitorEvent(context, 3, null);
        monitor.setSpecifier("dns");
        // The specifier set before serializing comes back as sp, and et is 1004.
        JSONObject json = new JSONObject(monitor.toJsonString());
        assertEquals(1004, json.getInt("et"));
        assertEquals("dns", json.getString("sp"));
    }

    @Test
    public void sessionEnvironmentLeavesOutVersionAndChannel() throws Exception {
        JSONObject config = new JSONObject().put("theme", "dark");
        // Unlike the page view, this event writes neither ch nor av. cfg holds the config object
        // as given, os is 1, and ut is present.
        JSONObject json = new JSONObject(new SessionEnvEvent(context, 4, config, null).toJsonString());
        assertEquals(2, json.getInt("et"));
        assertEquals("dark", json.getJSONObject("cfg").getString("theme"));
        assertFalse(json.has("ch") || json.has("av"));
        assertEquals(1, json.getInt("os"));
        assertTrue(json.has("ut"));
    }
}
