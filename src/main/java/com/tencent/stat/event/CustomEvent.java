package com.tencent.stat.event;

import com.tencent.stat.StatServiceImpl;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义事件
 */
public class CustomEvent extends Event {
    // 自定义事件载体
    public CustomEventContent content;
    /// 事件时长，默认为0
    public long duration;

	/**
	 * 获取统计类型
	 * @return {@link EventType}
	 */
    @Override
    public EventType getType() {
        return EventType.CUSTOM;
    }

    /**
     * 写入事件参数，无参数数组时写入 kv
     */
    @Override
    public boolean writePayload(JSONObject jsonObject) throws JSONException {
        jsonObject.put("ei", content.eventId);
        // Only positive durations are written, so the default 0 leaves du out.
        if (duration > 0) {
            jsonObject.put("du", duration);
        }

        String key;
        Object value;

        // With no argument array, kv is sent after mergeEventProperties() merges the properties
        // looked up for the event id into it.
        if (content.args == null) {
            mergeEventProperties();

            key = "kv";
            value = content.properties;
        } else {
            key = "ar";
            value = content.args;
        }
        jsonObject.put(key, value);
        return true;
    }

    /**
     * An empty or null content.properties is replaced by the properties outright; otherwise entries
     * are added one by one, overwriting equal keys, and a failed put is logged and skipped.
     */
    public final void mergeEventProperties() {
        if (this.content.eventId == null) {
            return;
        }
        Properties properties = StatServiceImpl.getEventProperties(this.content.eventId);
        if (properties != null && properties.size() > 0) {
            if (this.content.properties == null || this.content.properties.length() == 0) {
                this.content.properties = new JSONObject(properties);
            } else {
                for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                    try {
                        this.content.properties.put(entry.getKey().toString(), entry.getValue());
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
    protected CustomEvent() {
        super(null, 0, null);
    }
}
