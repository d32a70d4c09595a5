package com.jallenia.customera;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs LeasingCustomerApp and LeasingMainActivity and prints what the first screen
 * shows. Run it with {@code mvn -B test -Dtest=AppFirstScreen}; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFirstScreen {

    @Test
    public void start() {
        Robolectric.buildActivity(LeasingMainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder screen = new StringBuilder("\n===== first screen =====\n");
        for (int id : new int[]{R.id.title, R.id.message, R.id.no, R.id.yes}) {
            screen.append(((TextView) dialog.findViewById(id)).getText()).append('\n');
        }
        System.out.println(screen.append("========================"));
    }
}
