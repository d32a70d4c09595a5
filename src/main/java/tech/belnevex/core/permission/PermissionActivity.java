/*
 * Bridges a PermissionRequest to the system permission dialog. request() parks the request in a
 * static map under a fresh id and starts this activity with the permissions and the id as extras.
 * The system's answer, or an empty permission list, leads finishWithResult to take the request out
 * of the map, finish, and let the request report its result. Every access to the map holds its
 * lock.
 */
package tech.belnevex.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Invisible activity that asks the system for permissions and hands the answer back to the
 * waiting PermissionRequest, so that the page asking needs no onRequestPermissionsResult of its
 * own.
 */
public class PermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST_ID = "requestId";
    private static final int SYSTEM_REQUEST_CODE = 1;

    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, PermissionRequest> PENDING = new HashMap<>();

    static void request(Context context, String[] permissions, PermissionRequest request) {
        int id = NEXT_ID.incrementAndGet();
        synchronized (PENDING) {
            PENDING.put(id, request);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_ID, id);
        // A non-Activity context such as an Application cannot start an activity without a new
        // task, so the flag is added only there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            finishWithResult();
            return;
        }
        // A saved state means the activity was recreated while the system dialog was already up,
        // so asking again is skipped.
        if (savedInstanceState == null) {
            requestPermissions(permissions, SYSTEM_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finishWithResult();
    }

    private void finishWithResult() {
        PermissionRequest request;
        synchronized (PENDING) {
            // A missing id gives 0, which NEXT_ID never hands out because incrementAndGet starts
            // at 1, so the lookup returns null and nothing is delivered.
            request = PENDING.remove(getIntent().getIntExtra(EXTRA_REQUEST_ID, 0));
        }
        finish();
        if (request != null) {
            request.deliverResult();
        }
    }
}
