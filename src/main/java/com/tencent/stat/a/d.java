package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.q;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error event: m holds the error text and n the error id; ids 2 and 3 also get fields for thread
 * o.
 */
public class d extends e {
    public String m;
    public int n;
    public Thread o = null;

    public d(Context context, int eventID, int errorID,
             Throwable throwable, StatSpecifyReportedInfo reportedInfo) {
        super(context, eventID, reportedInfo);
        a(errorID, throwable);
    }

    public d(Context context, int eventID, int errorID,
             Throwable throwable, Thread thread, StatSpecifyReportedInfo reportedInfo) {
        super(context, eventID, reportedInfo);
        a(errorID, throwable);
        this.o = thread;
    }

    public d(Context context, int eventID, String error,
             int errorID, int maxErrorSize, Thread thread, StatSpecifyReportedInfo reportedInfo) {
        super(context, eventID, reportedInfo);
        if (error != null) {
            // A non-positive limit falls back to StatConfig.i(). Longer text is cut to that many
            // chars, e.g. 5000 chars with a limit of 1024 keeps the first 1024.
            if (maxErrorSize <= 0) {
                maxErrorSize = StatConfig.i();
            }
            if (error.length() <= maxErrorSize) {
                m = error;
            } else {
                m = error.substring(0, maxErrorSize);
            }
        }
        this.o = thread;
        this.n = errorID;
    }

    @Override
    public f a() {
        return f.ERROR;
    }

    public final void a(int errorID, Throwable throwable) {
        // A null throwable leaves m and n unchanged, so n stays at its default 0 and m stays null.
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            m = writer.toString();
            n = errorID;
            printWriter.close();
        }
    }

    /**
     * 设置时间戳
     *
     * @param timestamp
     */
    public void a(long timestamp) {
        this.b = timestamp;
    }

    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        q.a(jsonObject, "er", m);
        jsonObject.put("ea", n);

        // Only ids 2 and 3 get these extra fields; o is null when the constructor without a thread
        // was used.
        if (n == 2 || n == 3) {
            new com.tencent.stat.common.b(j).a(jsonObject, o);
        }
        return true;
    }
}
