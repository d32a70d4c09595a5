package com.tencent.stat.a;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控事件.
 */
public class h extends e {
    public static String n;
    public static String o;
    public StatAppMonitor m;


    /**
     * 判断类型
     *
     * @return {@link f}
     */
    @Override
    public f a() {
        return f.MONITOR_STAT;
    }

    /**
     * 获取监控属性
     */
    @Override
    public boolean a(JSONObject json) throws JSONException {
        // Without monitor data nothing is written, and b() in e returns false.
        if (m == null) {
            return false;
        }

        json.put("na", m.b());
        json.put("rq", m.d());
        json.put("rp", m.e());
        json.put("rt", m.f());
        json.put("tm", m.c());
        json.put("rc", m.g());
        json.put("sp", m.h());

        // o and n are static, so the values looked up by the first monitor event are reused by
        // every later one.
        if (o == null) {
            o = com.tencent.stat.common.k.r(j);
        }
        q.a(json, "av", o);

        if (n == null) {
            n = com.tencent.stat.common.k.m(j);
        }
        q.a(json, "op", n);
        json.put("cn", com.tencent.stat.a_2.a(j).b());
        return true;
    }

    protected h() {
        super(null, 0, null);
    }
}
