// Stand-in for the SDK's native core library (package worker): the app-side answer for special env keys.
package worker;

/**
 * Implemented by the app. The worker asks it for the env keys that it does not hold itself
 * (DeviceID, IDFA, UniqueID, ...).
 */
public interface EnvOption {
    String get(String key);
}
