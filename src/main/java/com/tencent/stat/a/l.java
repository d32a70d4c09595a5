package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环境配置事件，收集用户的环境配置信息
 */
public class l extends e {
    public com.tencent.stat.common.b m;
    public JSONObject n = null;

    @Override
    public f a() {
        return f.SESSION_ENV;
    }

    public l(Context context, int sessionID, JSONObject jsonObject, StatSpecifyReportedInfo info) {
        super(context, sessionID, info);
        this.m = new com.tencent.stat.common.b(context);
        this.n = jsonObject;
    }

    /**
     * e leaves out av and ch for this type. This adds cfg when given and ncts when k.C(j) holds,
     * then the fields from m with no thread.
     */
    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        if (this.d != null) {
            jsonObject.put("ut", this.d.d());
        }
        if (this.n != null) {
            jsonObject.put("cfg", this.n);
        }
        if (com.tencent.stat.common.k.C(this.j)) {
            jsonObject.put("ncts", 1);
        }

        this.m.a(jsonObject, null);

        return true;
    }
}
