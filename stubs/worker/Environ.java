// Stand-in for the SDK's native core library (package worker): the worker's environment values.
package worker;

import java.util.Map;
import java.util.TreeMap;

/**
 * The env the app hands to the worker: plain values set by setEnv, and the special keys that
 * only the app's EnvOption can answer.
 */
public class Environ {

    private final EnvOption option;
    private final Map<String, String> values = new TreeMap<>();

    Environ(EnvOption option) {
        this.option = option;
    }

    public synchronized void setEnv(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    /**
     * A value that was set, else the app's answer for a special key, else "".
     */
    public String getEnv(String key) {
        synchronized (this) {
            if (values.containsKey(key)) {
                return values.get(key);
            }
        }
        String answer = option == null ? null : option.get(key);
        return answer == null ? "" : answer;
    }

    synchronized String keys() {
        return String.join(",", values.keySet());
    }
}
