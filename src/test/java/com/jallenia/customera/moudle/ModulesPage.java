package com.jallenia.customera.moudle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.jallenia.customera.component.ComponentPage;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tech.belnevex.core.permission.PermissionActivity;

/**
 * A page for the module tests: an activity and its Weex instance. The app registered the modules
 * at start (ThirdPartyManage); a page's script calls them by those names through the instance.
 */
final class ModulesPage {
    final AppCompatActivity activity;
    final WXSDKInstance instance;

    ModulesPage() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        instance = new WXSDKInstance(activity);
    }

    Object call(String module, String method, Object... args) {
        return instance.callModuleMethod(module, method, args);
    }

    void grant(String... permissions) {
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(permissions);
    }

    /** The next activity the page started for a result; its request code goes with the result. */
    ShadowActivity.IntentForResult startedForResult() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands a screen's result back as WeexActivity does: through the instance. */
    void result(int requestCode, Intent data) {
        instance.onActivityResult(requestCode, Activity.RESULT_OK, data);
    }

    /** Runs the main looper until the reply has come from a worker thread (at most 10 s). */
    void await(ComponentPage.Answers reply) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (reply.values.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Presses the button of the dialog on top (the explanation before a permission request). */
    void pressDialogButton(int which) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers the system permission dialog that AndPermission opened (the next started activity):
     * grants its permissions or leaves them denied.
     */
    void answerPermissionRequest(boolean grant) {
        Intent request = started();
        String[] permissions = request.getStringArrayExtra("permissions");
        if (grant) {
            grant(permissions);
        }
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        permissionActivity.onRequestPermissionsResult(1, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

}
