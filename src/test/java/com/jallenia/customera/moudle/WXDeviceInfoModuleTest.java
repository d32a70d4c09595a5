/*
 * Checks the device-info module's answers against the values the app's own DeviceInfoUtils and the
 * platform give. Most values come back through a callback and are read with ask, while the status
 * and navigation bar heights come from the call's return value. The tests also cover the location
 * settings screen, the IMEI behind a permission rationale, restoring the screen brightness, and
 * starting another app's screen by package and class name.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import com.jallenia.customera.component.ComponentPage;
import com.jallenia.customera.utils.DeviceInfoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class WXDeviceInfoModuleTest {

    /**
     * Lets a null source value be compared with the empty string the module is expected to answer.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * A fresh Answers per call, so last() is that call's answer, or null if the module answered
     * nothing.
     */
    private static Object ask(ModulesPage page, String method) {
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("device-info", method, reply);
        return reply.last();
    }

    @Test
    public void theDeviceValuesReachThePage() throws Exception {
        ModulesPage page = new ModulesPage();
        // "1001", "Android" and "1.0.0" are checked as literals; the other values are compared
        // with what DeviceInfoUtils or Build gives on the same activity, so only their passing
        // through is checked.
        assertEquals("1001", ask(page, "getCurrentCorporation"));
        assertEquals(DeviceInfoUtils.getDeviceUuid(page.activity),
                new JSONObject((String) ask(page, "getDeviceId")).getString("deviceId"));
        assertEquals(orEmpty(Build.BRAND), ask(page, "getBrand"));
        assertEquals(orEmpty(Build.MODEL), ask(page, "getModel"));
        assertEquals("Android", ask(page, "getDeviceType"));
        assertEquals(orEmpty(Build.DEVICE), ask(page, "getDeviceName"));
        assertEquals(orEmpty(Build.VERSION.RELEASE), ask(page, "getDeviceVersion"));
        assertEquals("1.0.0", ask(page, "getClientVersion"));
        assertEquals(orEmpty(DeviceInfoUtils.getScreenSize(page.activity)), ask(page, "getScreenSize"));
        assertEquals(orEmpty(DeviceInfoUtils.getCommType(page.activity)), ask(page, "getCommType"));

        // With the GPS provider enabled the check answers the string "true"; gotoLocServiceSetting
        // then starts the system location settings screen.
        shadowOf((LocationManager) page.activity.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("true", ask(page, "checkLocationService"));
        page.call("device-info", "gotoLocServiceSetting");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, page.started().getAction());

        // READ_PHONE_STATE is granted first, so getIMEI answers without the rationale and
        // permission request that the next test goes through.
        page.grant(Manifest.permission.READ_PHONE_STATE);
        assertEquals(orEmpty(DeviceInfoUtils.getIMEI(page.activity)), ask(page, "getIMEI"));

        // These two return their value from the call instead of a callback; the status bar height
        // must be positive, while the navigation bar height may be zero.
        int statusBar = (Integer) page.call("device-info", "getStatusBarHeight");
        assertTrue(statusBar > 0);
        assertTrue((Integer) page.call("device-info", "getNavigationBarHeight") >= 0);
    }

    @Test
    public void theImeiComesAfterTheRationaleAndTheBrightnessGoesBack() {
        ModulesPage page = new ModulesPage();
        // With the rationale flag on, getIMEI opens two dialogs, confirmed in turn, before the
        // permission request is granted.
        shadowOf(page.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        ComponentPage.Answers imei = new ComponentPage.Answers();
        page.call("device-info", "getIMEI", imei);
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.answerPermissionRequest(true);
        // Exactly one answer reaches the callback after that flow.
        assertEquals(java.util.Collections.singletonList(orEmpty(DeviceInfoUtils.getIMEI(page.activity))), imei.values);

        // After maximum brightness, the restore puts screenBrightness back to
        // BRIGHTNESS_OVERRIDE_NONE, compared with a delta of 0.
        page.call("device-info", "setLuminanceMax", new ComponentPage.Answers());
        page.call("device-info", "restoreTheCurrentBrightness");
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, page.activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** Makes the wallet's screen known to the package manager for its launcher intent. */
    private static void addScreen(ShadowPackageManager packages, String name, boolean exported) {
        // Resolves a launcher intent for exactly this component; the exported flag is what the
        // openThirdApp cases below tell apart.
        ResolveInfo screen = new ResolveInfo();
        screen.activityInfo = new ActivityInfo();
        screen.activityInfo.packageName = "org.example.wallet";
        screen.activityInfo.name = name;
        screen.activityInfo.exported = exported;
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("org.example.wallet", name)), screen);
    }

    @Test
    public void openThirdAppStartsAnInstalledAppsScreen() throws Exception {
        ModulesPage page = new ModulesPage();
        ComponentPage.Answers missing = new ComponentPage.Answers();
        // Before the package is installed the answer's errCode is "002".
        page.call("device-info", "openThirdApp", "org.example.wallet", "org.example.wallet.Main", missing);
        assertEquals("002", new JSONObject((String) missing.last()).getString("errCode"));

        ShadowPackageManager packages = shadowOf(page.activity.getPackageManager());
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "org.example.wallet";
        packages.installPackage(wallet);
        // Installed, but only an unexported Inner screen is known: the answer's errCode is "001".
        addScreen(packages, "org.example.wallet.Inner", false);
        ComponentPage.Answers hidden = new ComponentPage.Answers();
        page.call("device-info", "openThirdApp", "org.example.wallet", "org.example.wallet.Inner", hidden);
        assertEquals("001", new JSONObject((String) hidden.last()).getString("errCode"));

        ComponentName main = new ComponentName("org.example.wallet", "org.example.wallet.Main");
        // Once Main is known as exported, errCode is "000" and the next started intent names that
        // component with ACTION_MAIN, so the Inner attempt started nothing.
        addScreen(packages, main.getClassName(), true);
        ComponentPage.Answers opened = new ComponentPage.Answers();
        page.call("device-info", "openThirdApp", "org.example.wallet", "org.example.wallet.Main", opened);
        assertEquals("000", new JSONObject((String) opened.last()).getString("errCode"));
        Intent started = page.started();
        assertEquals(main, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }
}
