package com.tencent.stat.a;

import com.tencent.stat.StatAccount;
import com.tencent.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计用户 事件事件.
 */
public class a_2 extends e {
    public StatAccount m;

    /**
     * 判断类型
     *
     * @return {@link f}
     */
    @Override
    public f a() {
        return f.ADDITION;
    }

    /**
     * 写入账号属性
     */
    @Override
    public boolean a(JSONObject json) throws JSONException {
        // m must be set before serialization; a null m throws here, and b() in e catches that and
        // returns false.
        q.a(json, "qq", m.a());
        json.put("acc", m.b());
        return true;
    }

    protected a_2() {
        super(null, 0, null);
    }
}
