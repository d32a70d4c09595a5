package com.tencent.stat.a;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义事件载体：a 事件 id，b 参数数组（ar），c 键值参数（kv）。
 */
public class c {
    public String a;
    public JSONArray b;
    public JSONObject c = null;
}
