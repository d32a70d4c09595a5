// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent: login and share hand over to the QQ app when it is
// installed (checked through PackageManager) and answer an error when it is not; no web fallback.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QQ_AGENT_ACTIVITY = "com.tencent.open.agent.AgentActivity";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE_TO_QQ = 10103;
    /** Error code for "QQ is not installed". */
    private static final int ERROR_NOT_INSTALLED = -6;

    private static boolean isPermissionGranted;

    private final String appId;
    private final String authorities;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId, String authorities) {
        this.appId = appId;
        this.authorities = authorities;
    }

    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }

    /** Null when the app id is empty or setIsPermissionGranted(true) has not been called. */
    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        if (!isPermissionGranted || TextUtils.isEmpty(appId) || context == null) {
            return null;
        }
        return new Tencent(appId, authorities);
    }

    /**
     * Hands a login (11101) or share (10103) result of the QQ app to the listener. The QQ app answers
     * with the extra "key_response" (JSON) on success or "key_error_code"/"key_error_msg" on error.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_TO_QQ) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "response is not JSON", response));
        }
        return true;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getAppId() {
        return appId;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = agentIntent("action_share").putExtras(params);
        start(activity, intent, REQUEST_SHARE_TO_QQ, listener);
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    /** 0 when the QQ app was started, -1 when it could not be. */
    public int loginServerSide(Activity activity, String scope, IUiListener listener) {
        Intent intent = agentIntent("action_login").putExtra("scope", scope).putExtra("response_type", "code");
        return start(activity, intent, REQUEST_LOGIN, listener) ? 0 : -1;
    }

    /** expiresIn is in seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
        openId = null;
    }

    private Intent agentIntent(String action) {
        return new Intent().setClassName(QQ_PACKAGE, QQ_AGENT_ACTIVITY)
                .putExtra("key_action", action)
                .putExtra("appid", appId)
                .putExtra("file_provider", authorities);
    }

    private boolean start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        if (!isSupportSSOLogin(activity)) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
            }
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", e.getMessage()));
            }
            return false;
        }
    }
}
