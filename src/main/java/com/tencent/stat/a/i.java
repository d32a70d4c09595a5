package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.q;

import org.json.JSONObject;

public class i extends e {
    public static final StatSpecifyReportedInfo m;

    static {
        m = new StatSpecifyReportedInfo();
        m.a("YOUR_APP_KEY");
    }

    @Override
    public f a() {
        return f.NETWORK_DETECTOR;
    }

    /**
     * Always passes the shared info m, so its key replaces the configured key in ky when k.c
     * accepts it; the configured key goes out separately as actky.
     */
    public i(Context context) {
        super(context, 0, m);
    }

    @Override
    public boolean a(JSONObject jsonObject) {
        q.a(jsonObject, "actky", StatConfig.a(this.j));
        return true;
    }

}
