/*
 * Posts string parameters to engine-mapped URLs under "/pweb/" through the shared CSIIHttpUtils
 * instance and reports through IReturnMessage: onMessage on success, onResult(code, message) on
 * any error. Each post first re-registers the common headers, so the jnlNo and globalJnlNo
 * timestamps are taken at request time. postPage checks a response code nested in the reply and
 * passes on the raw reply text. postBoolean reduces the reply to "true" or "false".
 */
package com.jallenia.customera.http.httpUtils;

import android.app.Activity;
import android.text.TextUtils;

import com.jallenia.customera.listener.IReturnMessage;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.Engine;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpResultCallback;

public class HttpUtils {

    public static String certSignPath = "perClientCertSign.do";

    /**
     * Builds a fresh header map on every call and hands it to the shared client's public headers.
     * jnlNo and globalJnlNo both hold the current epoch milliseconds as text.
     */
    private void addCommonHeaders() {
        HashMap<String, String> headersExt = new HashMap<>();
        headersExt.put("_locale", "zh_CN");
        headersExt.put("loginType", "R");
        headersExt.put("mchannelId", "PMBS");
        headersExt.put("moduleId", "per");
        headersExt.put("jnlNo", new Date().getTime() + "");
        headersExt.put("globalJnlNo", new Date().getTime() + "");
        headersExt.put("Content-type", "application/json" + ";charset=utf-8");
        headersExt.put("Accept-Language", "text/xml,application/json");
        headersExt.put("Connection", "Keep-Alive");
        CSIIHttpUtils.getInstance().addPublicHeaders(headersExt);
    }

    /**
     * On success the full raw reply is passed to onMessage, not the extracted data part. Every
     * parse or check failure is reported as onResult with the same fixed "111111" code and
     * message.
     */
    public void postPage(Activity activity, String pageName, final HashMap<String,String> params, final IReturnMessage callback) {
        addCommonHeaders();
        String url = Engine.getMappedUrl("/pweb/" + pageName);
        CSIIHttpUtils.getInstance().requestPostString(url, params,
                new HttpResultCallback() {

                    @Override
                    public void onResponse(Object message) {
                        try {
                            if (!TextUtils.isEmpty(message.toString())) {
                                JSONObject jsonObject = new JSONObject(message.toString());

                                // optString yields "" when "data" is missing, and the empty check
                                // below sends that case to the error branch. A nested object also
                                // comes back as its JSON text, so both {"data":{...}} and
                                // {"data":"{...}"} are parsed by the next step.
                                String data = jsonObject.optString("data");

                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject dataObject = new JSONObject(data);

                                    String respCode = dataObject.optString("respCode");
                                    // Example: {"data":{"respCode":"00000000"}} calls onMessage
                                    // with that whole text. A reply with respCode "1" or with no
                                    // respCode goes to onResult instead.
                                    if (!TextUtils.isEmpty(respCode) && "00000000".equals(respCode)) {
                                        callback.onMessage(message.toString());
                                    } else {
                                        callback.onResult("111111", "数据解析异常");
                                    }
                                } else {
                                    callback.onResult("111111", "数据解析异常");
                                }
                            } else {
                                callback.onResult("111111", "数据解析异常");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult("111111", "数据解析异常");
                        }
                    }

                    @Override
                    public void onException(int code, Throwable e) {
                        // Transport errors pass the numeric code through as a string, together
                        // with the throwable's message.
                        callback.onResult(code + "", e.getMessage());
                    }
                });
    }


    /**
     * pageName is mapped under /pweb/, as in postPage. Only data.result is read, and a
     * missing field is reported as "false".
     */
    public void postBoolean(String pageName, final HashMap<String,String> params, final IReturnMessage callback) {
        // Unlike postPage, this does not check respCode. Only the shape of the reply matters here.
        addCommonHeaders();
        String url = Engine.getMappedUrl("/pweb/" + pageName);
        CSIIHttpUtils.getInstance().requestPostString(url, params,
                new HttpResultCallback() {

                    @Override
                    public void onResponse(Object message) {
                        try {
                            JSONObject jsonObject = new JSONObject(message.toString());
                            String data = jsonObject.optString("data");
                            // An empty or missing "data" makes this constructor throw, so that
                            // case is reported through onResult rather than as "false".
                            JSONObject dataObject = new JSONObject(data);
                            boolean result = dataObject.optBoolean("result");
                            // Example: {"data":{"result":true}} yields onMessage("true").
                            callback.onMessage(result+"");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult("111111", "数据解析异常");
                        }
                    }

                    @Override
                    public void onException(int code, Throwable e) {
                        callback.onResult(code + "", e.getMessage());
                    }
                });
    }



}
