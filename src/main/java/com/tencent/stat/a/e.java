package com.tencent.stat.a;

import android.content.Context;

import com.tencent.mid.util.Util;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.au;
import com.tencent.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽象事件入口
 */
public abstract class e {
    public int c;

    public String f_3 = null;
    public String a = null;
    public Context j;
    public long b;
    public com.tencent.stat.common.a_2 d = null;
    public int e;
    public String g = null;
    public static String l;
    public String h = null;
    public boolean i = false;
    public StatSpecifyReportedInfo k_2 = null;

    /**
     * Base for all events. Common values are captured here, and b(JSONObject) writes them before
     * the subclass fields from a(JSONObject).
     */
    public e(Context context, int sessionID,
             StatSpecifyReportedInfo info) {
        this.j = context;
        this.b = System.currentTimeMillis() / 1000L;
        this.c = sessionID;
        this.g = StatConfig.c(context);
        this.h = com.tencent.stat.common.k.n(context);
        this.a = StatConfig.a(context);

        // Values from info replace a, g and h only when k.c accepts them; i is always taken from
        // info.
        if (info != null) {
            this.k_2 = info;
            if (com.tencent.stat.common.k.c(this.k_2.a())) {
                this.a = this.k_2.a();
            }
            if (com.tencent.stat.common.k.c(this.k_2.b())) {
                this.g = this.k_2.b();
            }
            if (com.tencent.stat.common.k.c(this.k_2.c())) {
                this.h = this.k_2.c();
            }
            this.i = this.k_2.d();
        }

        this.f_3 = StatConfig.b(context);
        this.d = au.a(context).b(context);
        // a() is virtual and runs before subclass fields are set, so overrides must not depend on
        // them. The network detector gets a negated index instead of the value from k.w.
        this.e = f.NETWORK_DETECTOR != a() ? com.tencent.stat.common.k.w(context).intValue() : -(f.NETWORK_DETECTOR.a());

        // l is static and shared by all events; it is reloaded while Util.d(l) is false, falling
        // back to "0".
        if (!Util.d(l)) {
            l = StatConfig.d(context);
            if (!com.tencent.stat.common.k.c(l)) {
                l = "0";
            }
        }
    }

    public abstract f a();
    public abstract boolean a(JSONObject jsonObject) throws JSONException;

    public long b() {
        return this.b;
    }

    /**
     * Any failure, including one in the subclass part, yields false instead of throwing; fields
     * already put stay in jsonObject.
     */
    public boolean b(JSONObject jsonObject) {
        try {
            q.a(jsonObject, "ky", this.a);
            jsonObject.put("et", a().a());

            if (d != null) {
                jsonObject.put("ui", d.b());
                q.a(jsonObject, "mc", d.c());

                int udid = d.d();
                jsonObject.put("ut", udid);

                // ia is written only when ut is 0 and k.A(j) returns 1.
                if (0 == udid && com.tencent.stat.common.k.A(j) == 1) {
                    jsonObject.put("ia", 1);
                }
            }

            q.a(jsonObject, "cui", f_3);

            // Session env events leave out av and ch.
            if (f.SESSION_ENV != a()) {
                q.a(jsonObject, "av", h);
                q.a(jsonObject, "ch", g);
            }

            if (i) {
                jsonObject.put("impt", 1);
            }

            q.a(jsonObject, "mid", l);
            jsonObject.put("idx", e);
            jsonObject.put("si", c);
            jsonObject.put("ts", b);

            jsonObject.put("dts", com.tencent.stat.common.k.a(j, false));

            return a(jsonObject);
        } catch (Throwable local) {
        }
        return false;
    }

    public StatSpecifyReportedInfo c() {
        return k_2;
    }

    public Context d() {
        return this.j;
    }

    public boolean e() {
        return i;
    }

    /**
     * Returns the JSON even when b() returned false, with whatever fields were written; "" only if
     * building the string throws.
     */
    public String f() {
        try {
            JSONObject jsonObject = new JSONObject();
            b(jsonObject);
            return jsonObject.toString();
        } catch (Throwable localThrowable) {
        }
        return "";
    }
}
