// Stand-in for the Weex SDK manager: the live instances by id, and events fired to them.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WXSDKInstance> instances = new HashMap<>();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    synchronized void addInstance(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    synchronized void removeInstance(WXSDKInstance instance) {
        instances.remove(instance.getInstanceId());
    }

    synchronized WXSDKInstance getSDKInstance(String instanceId) {
        return instances.get(instanceId);
    }

    public void fireEvent(String instanceId, String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        WXSDKInstance instance = getSDKInstance(instanceId);
        if (instance != null) {
            // Goes straight to the instance's record, not through a script bridge as in the SDK.
            instance.fireEvent(ref, type, params, domChanges);
        }
    }
}
