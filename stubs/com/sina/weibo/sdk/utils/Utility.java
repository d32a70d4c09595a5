// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.utils.Utility, with the obfuscated name the share SDK calls (a: a new GUID).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
