/*
 * Payload of a custom event: a non-null args is sent as ar, otherwise properties is sent as kv.
 */
package com.tencent.stat.event;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义事件载体：eventId 事件 id，args 参数数组（ar），properties 键值参数（kv）。
 */
public class CustomEventContent {
    public String eventId;
    public JSONArray args;
    public JSONObject properties = null;
}
