/*
 * Tests, under Robolectric, the AndPermission request flow. A request started from an activity
 * launches PermissionActivity, which asks the system for the permission, and the answer reaches a
 * PermissionListener. The shared listener appends one line per callback to results, so each test
 * asserts the exact order of outcomes. answerSystemDialog plays the system's part: it opens the
 * PermissionActivity that the request started, checks what it asked for, grants the permission or
 * leaves it denied, and feeds the answer back. The three tests cover a grant, a denial that leads
 * to the settings screen, and a rationale that either cancels or continues the request.
 */
package tech.belnevex.core.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CorePermissionTest {

    /**
     * A new host is built for each test by setUp; the intents it starts are queued on its shadow,
     * where answerSystemDialog and the tests read them.
     */
    private Activity activity;
    /**
     * Each entry reads "succeed|failed <code> <list>", with the list in List.toString form, e.g.
     * "succeed 7 [android.permission.CAMERA]".
     */
    private final List<String> results = new ArrayList<>();
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            results.add("succeed " + requestCode + " " + grantPermissions);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            results.add("failed " + requestCode + " " + deniedPermissions);
        }
    };

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it is running when a
        // request starts from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Answers the system dialog that the request's PermissionActivity shows.
     */
    private void answerSystemDialog(boolean grant) {
        // This pops the next queued intent; if the request started no activity it is null and the
        // next line fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records started activities, so the PermissionActivity is built by hand
        // from the recorded intent; its setup runs the system request that the shadow records.
        Activity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissionActivity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(request.requestedPermissions));
        if (grant) {
            // Granting on the shadow application makes later permission checks report granted; a
            // denial changes nothing, so CAMERA stays denied.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // Robolectric never delivers the result itself, so the test passes it back with the
        // request's own code for PermissionActivity to match.
        permissionActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        assertTrue(permissionActivity.isFinishing());
    }

    @Test
    public void requestAsksTheSystemAndReportsTheAnswer() {
        // No callback runs yet: the permission is not granted, so the system has to answer first.
        AndPermission.with(activity).requestCode(7).permission(Permission.CAMERA).callback(listener).start();
        assertTrue(results.isEmpty());
        answerSystemDialog(true);
        assertEquals(Collections.singletonList("succeed 7 [" + Manifest.permission.CAMERA + "]"), results);
        // hasPermission now sees the grant that answerSystemDialog made.
        assertTrue(AndPermission.hasPermission(activity, Permission.CAMERA));

        // Granted already: answered at once, with no system dialog.
        results.clear();
        AndPermission.with(activity).requestCode(8).permission(Permission.CAMERA).callback(listener).start();
        assertEquals(Collections.singletonList("succeed 8 [" + Manifest.permission.CAMERA + "]"), results);
    }

    @Test
    public void deniedForGoodOffersTheSettingsScreen() {
        AndPermission.with(activity).requestCode(7).permission(Permission.CAMERA).callback(listener).start();
        answerSystemDialog(false);
        assertEquals(Collections.singletonList("failed 7 [" + Manifest.permission.CAMERA + "]"), results);
        // The system would not ask again (no rationale): only the settings screen can grant it.
        assertTrue(AndPermission.hasAlwaysDeniedPermission(activity, Collections.singletonList(Manifest.permission.CAMERA)));

        List<String> cancelled = new ArrayList<>();
        AndPermission.defaultSettingDialog(activity, 20005).setTitle("权限申请失败").setMessage("m")
                .setNegativeButton("取消", (dialog, which) -> cancelled.add("cancel")).setPositiveButton("确定").show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handling is posted to the main looper, so the looper is idled before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Started for a result, carrying the 20005 given to defaultSettingDialog, so the answer
        // can be matched when the user returns.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        assertEquals(20005, settings.requestCode);
        // The positive button must not also run the negative listener.
        assertTrue(cancelled.isEmpty());
    }

    @Test
    public void rationaleComesFirstAndDecidesTheRequest() {
        // With a rationale to show, the system would still ask, so the permission is not always
        // denied.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertFalse(AndPermission.hasAlwaysDeniedPermission(activity, Collections.singletonList(Manifest.permission.CAMERA)));
        List<Rationale> rationales = new ArrayList<>();
        // The rationale listener runs before any system request and receives a Rationale that the
        // dialog uses to cancel or resume the request.
        AndPermission.with(activity).requestCode(9).permission(Permission.CAMERA).callback(listener)
                .rationale((requestCode, rationale) -> {
                    rationales.add(rationale);
                    AndPermission.rationaleDialog(activity, rationale).show();
                }).start();
        assertEquals(1, rationales.size());
        // Nothing is started until the rationale is answered.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Cancelling the rationale fails the request without asking the system.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("failed 9 [" + Manifest.permission.CAMERA + "]"), results);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Going on from the rationale asks the system.
        results.clear();
        // The request is made again with the same code; this lambda only shows the dialog.
        AndPermission.with(activity).requestCode(9).permission(Permission.CAMERA).callback(listener)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(activity, rationale).show()).start();
        // Going on resumes the request, which starts the PermissionActivity that
        // answerSystemDialog answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerSystemDialog(true);
        assertEquals(Collections.singletonList("succeed 9 [" + Manifest.permission.CAMERA + "]"), results);
    }
}
