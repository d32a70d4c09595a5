/*
 * Builds one permission request fluently and runs it. start() finds the permissions still denied
 * and hands the request to the rationale listener when the Activity reports a rationale for any of
 * them; otherwise it goes to resume(), which sends the remaining denied ones to
 * PermissionActivity. deliverResult() re-checks every permission and reports success or the denied
 * list to the callback, whether it runs at once, after the system dialog or on cancel.
 */
package tech.belnevex.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One permission request, built by AndPermission.with(context). start() answers at once when
 * everything is granted; otherwise it asks the rationale listener first (for a permission the user
 * denied before) and then the system, through PermissionActivity.
 */
public class PermissionRequest implements Rationale {

    private final Context context;
    private int requestCode;
    private final List<String> permissions = new ArrayList<>();
    private PermissionListener callback;
    private RationaleListener rationaleListener;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Groups such as Permission.CAMERA are flattened into the one list, and duplicates are kept as
     * given.
     */
    public PermissionRequest permission(String[]... permissionGroups) {
        for (String[] group : permissionGroups) {
            permission(group);
        }
        return this;
    }

    public PermissionRequest callback(PermissionListener callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequest rationale(RationaleListener rationaleListener) {
        this.rationaleListener = rationaleListener;
        return this;
    }

    public void start() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            deliverResult();
            return;
        }
        // A rationale is only asked for with an Activity context, and at most once: the first
        // denied permission with a rationale hands this request, as the Rationale, to the
        // listener, which must later call resume() or cancel().
        if (rationaleListener != null && context instanceof Activity) {
            for (String permission : denied) {
                if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    rationaleListener.showRequestPermissionRationale(requestCode, this);
                    return;
                }
            }
        }
        resume();
    }

    @Override
    public void resume() {
        // Recomputed rather than taken from start(), since resume() can also run later through the
        // Rationale, when the grant state may have changed.
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            deliverResult();
            return;
        }
        PermissionActivity.request(context, denied.toArray(new String[0]), this);
    }

    @Override
    public void cancel() {
        deliverResult();
    }

    /**
     * Called by PermissionActivity once the system dialog is answered.
     */
    void deliverResult() {
        if (callback == null) {
            return;
        }
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            // On success the callback gets a copy of every requested permission, not only those
            // just granted.
            callback.onSucceed(requestCode, Collections.unmodifiableList(new ArrayList<>(permissions)));
        } else {
            callback.onFailed(requestCode, denied);
        }
    }

    private List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        // Before API 23 permissions are granted at install, so nothing counts as denied and
        // deliverResult always reports success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return denied;
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
