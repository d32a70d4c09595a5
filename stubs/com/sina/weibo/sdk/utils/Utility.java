// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.utils.Utility (generateGUID: a new GUID).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
