// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.net.WeiboParameters (request parameters of an open API call).
package com.sina.weibo.sdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private final String appKey;
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** The parameters (and the app key as "source") in application/x-www-form-urlencoded form. */
    public String encodeUrl() {
        StringBuilder query = new StringBuilder();
        try {
            if (appKey != null && !params.containsKey("source")) {
                query.append("source=").append(URLEncoder.encode(appKey, "UTF-8"));
            }
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
