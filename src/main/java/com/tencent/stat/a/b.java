package com.tencent.stat.a;

import com.tencent.stat.StatServiceImpl;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义事件
 */
public class b extends e {
    // 自定义事件载体
    public c m;
    /// 事件时长，默认为0
    public long n;

	/**
	 * 获取统计类型
	 * @return {@link f}
	 */
    @Override
    public f a() {
        return f.CUSTOM;
    }

    /**
     * 写入事件参数，无参数数组时写入 kv
     */
    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        jsonObject.put("ei", m.a);
        // Only positive durations are written, so the default 0 leaves du out.
        if (n > 0) {
            jsonObject.put("du", n);
        }

        String key;
        Object value;

        // With no argument array, kv is sent after g() merges the properties looked up for the
        // event id into it.
        if (m.b == null) {
            g();

            key = "kv";
            value = m.c;
        } else {
            key = "ar";
            value = m.b;
        }
        jsonObject.put(key, value);
        return true;
    }

    /**
     * An empty or null m.c is replaced by the properties outright; otherwise entries are added one
     * by one, overwriting equal keys, and a failed put is logged and skipped.
     */
    public final void g() {
        if (this.m.a == null) {
            return;
        }
        Properties properties = StatServiceImpl.c(this.m.a);
        if (properties != null && properties.size() > 0) {
            if (this.m.c == null || this.m.c.length() == 0) {
                this.m.c = new JSONObject(properties);
            } else {
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    try {
                        this.m.c.put(entry.getKey().toString(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * 默认构造函数
     */
    protected b() {
        super(null, 0, null);
    }
}
