package com.tencent.stat;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 按事件 id 保存的公共属性，自定义事件上报 kv 时合并。
 */
public class StatServiceImpl {

    private static final Map<String, Properties> eventProperties = new HashMap<>();

    /** The properties kept for the event id, or null. */
    public static synchronized Properties getEventProperties(String eventId) {
        return eventProperties.get(eventId);
    }
}
