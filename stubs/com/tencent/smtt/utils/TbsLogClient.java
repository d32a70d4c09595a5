// Stand-in for the Tencent X5 SDK's log client com.tencent.smtt.utils.TbsLogClient: writes the SDK's lines to logcat.
package com.tencent.smtt.utils;

import android.content.Context;
import android.util.Log;

public class TbsLogClient {

    public TbsLogClient(Context context) {
    }

    public void i(String tag, String message) {
        Log.i(tag, message);
    }
}
