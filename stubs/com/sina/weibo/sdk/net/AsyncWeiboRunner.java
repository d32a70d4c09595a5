// Stand-in for the Sina Weibo SDK 3.x com.sina.weibo.sdk.net.AsyncWeiboRunner: runs an HTTP request on a background thread.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    /** GET sends the parameters in the query, POST in the body. A status of 400 or more is a WeiboException. */
    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
        // The listener is called on this new thread, not the main thread where the real SDK's
        // AsyncTask-based runner delivers results; the Context is ignored.
        new Thread(() -> {
            try {
                boolean get = "GET".equalsIgnoreCase(httpMethod);
                String query = params.encodeUrl();
                HttpURLConnection connection = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod(httpMethod.toUpperCase());
                if (!get) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(query.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                }
                connection.disconnect();
                String response = body.toString("UTF-8");
                if (status >= 400) {
                    listener.onWeiboException(new WeiboException(response));
                } else {
                    listener.onComplete(response);
                }
            } catch (Exception e) {
                listener.onWeiboException(new WeiboException(String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
