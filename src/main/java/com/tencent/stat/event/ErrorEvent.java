package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.DeviceEnv;
import com.tencent.stat.common.JsonUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error event: error holds the error text and errorId the error id; ids 2 and 3 also get fields
 * for thread.
 */
public class ErrorEvent extends Event {
    public String error;
    public int errorId;
    public Thread thread = null;

    public ErrorEvent(Context context, int sessionID, int errorID,
             Throwable throwable, StatSpecifyReportedInfo reportedInfo) {
        super(context, sessionID, reportedInfo);
        setError(errorID, throwable);
    }

    public ErrorEvent(Context context, int sessionID, int errorID,
             Throwable throwable, Thread thread, StatSpecifyReportedInfo reportedInfo) {
        super(context, sessionID, reportedInfo);
        setError(errorID, throwable);
        this.thread = thread;
    }

    public ErrorEvent(Context context, int sessionID, String error,
             int errorID, int maxErrorSize, Thread thread, StatSpecifyReportedInfo reportedInfo) {
        super(context, sessionID, reportedInfo);
        if (error != null) {
            // A non-positive limit falls back to StatConfig.getMaxErrorLength(). Longer text is cut
            // to that many chars, e.g. 5000 chars with a limit of 1024 keeps the first 1024.
            if (maxErrorSize <= 0) {
                maxErrorSize = StatConfig.getMaxErrorLength();
            }
            if (error.length() <= maxErrorSize) {
                this.error = error;
            } else {
                this.error = error.substring(0, maxErrorSize);
            }
        }
        this.thread = thread;
        this.errorId = errorID;
    }

    @Override
    public EventType getType() {
        return EventType.ERROR;
    }

    public final void setError(int errorID, Throwable throwable) {
        // A null throwable leaves error and errorId unchanged, so errorId stays at its default 0 and
        // error stays null.
        if (throwable != null) {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            error = writer.toString();
            errorId = errorID;
            printWriter.close();
        }
    }

    /**
     * 设置时间戳
     *
     * @param timestamp
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean writePayload(JSONObject jsonObject) throws JSONException {
        JsonUtil.putIfNotEmpty(jsonObject, "er", error);
        jsonObject.put("ea", errorId);

        // Only ids 2 and 3 get these extra fields; thread is null when the constructor without a
        // thread was used.
        if (errorId == 2 || errorId == 3) {
            new DeviceEnv(context).writeTo(jsonObject, thread);
        }
        return true;
    }
}
