package com.tencent.stat.event;

import com.tencent.stat.StatAccount;
import com.tencent.stat.common.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计用户 事件事件.
 */
public class AccountEvent extends Event {
    public StatAccount account;

    /**
     * 判断类型
     *
     * @return {@link EventType}
     */
    @Override
    public EventType getType() {
        return EventType.ADDITION;
    }

    /**
     * 写入账号属性
     */
    @Override
    public boolean writePayload(JSONObject json) throws JSONException {
        // account must be set before serialization; a null account throws here, and encode() in
        // Event catches that and returns false.
        JsonUtil.putIfNotEmpty(json, "qq", account.getAccount());
        json.put("acc", account.getAccountType());
        return true;
    }

    protected AccountEvent() {
        super(null, 0, null);
    }
}
