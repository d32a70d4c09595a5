// Stand-in for the Countly analytics SDK user profile: the logged-in user's standard and custom fields.
package ly.count.android.sdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserData {
    /** The standard profile fields; any other key is a custom field. */
    public static final List<String> MAINKEYS = Collections.unmodifiableList(Arrays.asList(
            "name", "username", "email", "organization", "phone", "picture", "gender", "byear"));

    private final Map<String, String> user = new HashMap<>();
    private final Map<String, String> custom = new HashMap<>();

    public synchronized void setUserData(Map<String, String> userData, Map<String, String> customData) {
        user.clear();
        custom.clear();
        if (userData != null) {
            user.putAll(userData);
        }
        if (customData != null) {
            custom.putAll(customData);
        }
    }

    /** Forgets the logged-out user's profile. */
    public synchronized void outLogin() {
        user.clear();
        custom.clear();
    }

    synchronized boolean isEmpty() {
        return user.isEmpty() && custom.isEmpty();
    }
}
