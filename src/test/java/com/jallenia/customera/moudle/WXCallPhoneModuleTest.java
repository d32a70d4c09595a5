/*
 * Checks that callPhoneDial opens the dialer at once, while callPhone first shows an explanation
 * dialog and a permission request and only then places the call. Once permission is granted, a
 * later callPhone calls straight away.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXCallPhoneModuleTest {

    @Test
    public void dialOpensTheDialerAndCallWaitsForThePermission() {
        ModulesPage page = new ModulesPage();
        page.call("callphone", "callPhoneDial", "95588");
        Intent dial = page.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95588", dial.getDataString());

        page.call("callphone", "callPhone", "95588");
        // No activity has started yet: the call waits for the dialog and the permission answer.
        assertNull(page.started());
        page.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.answerPermissionRequest(true);
        Intent call = page.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95588", call.getDataString());

        page.call("callphone", "callPhone", "10086");
        // The permission is now granted, so the next number is called directly.
        assertEquals("tel:10086", page.started().getDataString());
    }
}
