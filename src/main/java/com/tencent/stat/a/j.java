package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络监控事件
 */
public class j extends e {
    public static String o;
    public String m = null;
    public String n = null;


    @Override
    public f a() {
        return f.NETWORK_MONITOR;
    }

    public j(Context context, int sessionId,
             StatSpecifyReportedInfo info) {
        super(context, sessionId, info);
        this.m = com.tencent.stat.a_2.a(context).b();
        // o is static: looked up once by the first instance and shared by all later ones.
        if (o == null) {
            o = com.tencent.stat.common.k.m(context);
        }
    }

    public void a(String specifier) {
        this.n = specifier;
    }

    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        q.a(jsonObject, "op", o);
        q.a(jsonObject, "cn", this.m);
        // Put directly, so a null n leaves sp out instead of writing a null value.
        jsonObject.put("sp", this.n);

        return true;
    }
}
