/*
 * Page-view event carrying a page id, the referring page and an optional duration; Event.encode
 * writes the common fields, then writePayload adds pi, rf and du.
 */
package com.tencent.stat.event;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PV事件
 */
public class PageViewEvent extends Event {
    public String pageId;
    public String reference;
    /**
     * Boxed so that null can mean no duration was given, in which case du is left out.
     */
    public Long duration = null;

    @Override
    public EventType getType() {
        return EventType.PAGE_VIEW;
    }

    public PageViewEvent(Context context, String reference, String pageId,
             int sessionID, Long duration, StatSpecifyReportedInfo info) {
        // The base constructor calls getType() before these fields are assigned, which is fine
        // here because it returns a constant.
        super(context, sessionID, info);
        this.reference = reference;
        this.pageId = pageId;
        this.duration = duration;
    }

    @Override
    public boolean writePayload(JSONObject jsonObject) throws JSONException {
        JsonUtil.putIfNotEmpty(jsonObject, "pi", this.pageId);
        JsonUtil.putIfNotEmpty(jsonObject, "rf", this.reference);
        if (this.duration != null) {
            jsonObject.put("du", this.duration);
        }
        // Always true, so encode's result turns only on the common fields being written without an
        // exception.
        return true;
    }
}
