package tech.belnevex.core.permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Result of AndPermission.with(...).start(): all requested permissions granted, or the ones
 * still denied.
 */
public interface PermissionListener {

    void onSucceed(int requestCode, @NonNull List<String> grantPermissions);

    void onFailed(int requestCode, @NonNull List<String> deniedPermissions);
}
