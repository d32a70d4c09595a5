package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PV事件
 */
public class k extends e {
    public String n;
    public String o;
    public Long m = null;

    @Override
    public f a() {
        return f.PAGE_VIEW;
    }

    /**
     * reference is written as rf and pageId as pi.
     */
    public k(Context context, String reference, String pageId,
             int sessionID, Long duration, StatSpecifyReportedInfo info) {
        super(context, sessionID, info);
        this.o = reference;
        this.n = pageId;
        this.m = duration;
    }

    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        q.a(jsonObject, "pi", this.n);
        q.a(jsonObject, "rf", this.o);
        // du is written whenever a duration was given, including zero; a null duration leaves it
        // out.
        if (this.m != null) {
            jsonObject.put("du", this.m);
        }
        return true;
    }
}
