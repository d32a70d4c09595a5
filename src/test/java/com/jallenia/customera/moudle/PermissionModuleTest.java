/*
 * Exercises the weex-permission module. checkType answers code "0" for a granted type and "-1"
 * otherwise, and jumpSetUp opens the app's details page in system settings. The check helper sends
 * one type and returns the code from the JSON answer.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.jallenia.customera.component.ComponentPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionModuleTest {

    /**
     * The answer is read right after the call, so checkType is expected to answer before
     * callModuleMethod returns.
     */
    private String check(ModulesPage page, String type) throws Exception {
        ComponentPage.Answers reply = new ComponentPage.Answers();
        page.call("weex-permission", "checkType", type, reply);
        return new JSONObject((String) reply.last()).getString("code");
    }

    @Test
    public void checkTypeAnswersGrantedOrNotPerType() throws Exception {
        ModulesPage page = new ModulesPage();
        String[] types = {"camera", "location", "contacts", "microphone"};
        for (String type : types) {
            assertEquals(type, "-1", check(page, type));
        }
        // All seven permissions are granted together; the test does not show which of them each
        // type requires.
        page.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.RECORD_AUDIO);
        for (String type : types) {
            assertEquals(type, "0", check(page, type));
        }
        // An empty type answers "-1" even with every permission granted.
        assertEquals("-1", check(page, ""));

        // Notifications count as enabled until the NotificationManager shadow turns them off; no
        // permission grant is involved.
        assertEquals("0", check(page, "notification"));
        shadowOf((NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        assertEquals("-1", check(page, "notification"));
    }

    @Test
    public void jumpSetUpOpensTheAppSettings() {
        ModulesPage page = new ModulesPage();
        page.call("weex-permission", "jumpSetUp");
        Intent intent = page.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings screen is addressed by a package: Uri naming the app's own package.
        assertEquals("package:" + page.activity.getPackageName(), intent.getDataString());
    }
}
