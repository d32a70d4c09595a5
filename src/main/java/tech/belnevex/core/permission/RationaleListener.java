package tech.belnevex.core.permission;

/**
 * Asked before the system request when the user has denied one of the permissions before; the
 * listener explains why and then calls rationale.resume() or rationale.cancel().
 */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
