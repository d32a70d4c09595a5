package tech.belnevex.core.permission;

/**
 * A permission request waiting for the user's answer to the rationale.
 */
public interface Rationale {

    /**
     * Drop the request; the listener gets onFailed with the denied permissions.
     */
    void cancel();

    /**
     * Go on and ask the system for the permissions.
     */
    void resume();
}
