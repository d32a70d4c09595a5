/*
 * Performs one GET or POST in the background and returns either the body or the exception it
 * caught as its result; onPostExecute tells them apart by type and calls the callback. The body is
 * a String decoded as UTF-8 when stringResult is set, and a byte[] otherwise. errorCode is written
 * on the background thread and read on the UI thread afterwards.
 */
package tech.belnevex.core.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.SslHelper;

import worker.ApiResponse;

/**
 * One request of CSIIHttpUtils. A request to the local service (127.0.0.1) without the port
 * service is answered by Engine.resourceApi; any other goes out through OkHttp. The callback runs
 * on the UI thread; a cancelled task calls nothing.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {

    private static final String TAG = "HttpRequestTask";

    private final String url;
    private final String method;
    private final String body;
    private final Map<String, String> headers;
    private final boolean stringResult;
    private final HttpResultCallback callback;
    /**
     * Stays -1 when the failure is not an HTTP status: a network error, an engine that is not
     * ready, or a status code that does not parse.
     */
    private int errorCode = -1;

    HttpRequestTask(String url, String method, String body, Map<String, String> headers, boolean stringResult, HttpResultCallback callback) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
        this.stringResult = stringResult;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            byte[] data;
            String host = Uri.parse(url).getHost();
            // A local host with the port service on goes through OkHttp like any other URL, and
            // the local flag makes only that client use SslHelper.ignoreSsl.
            if (!MADConfig.usePortService && "127.0.0.1".equals(host)) {
                data = requestByEngine();
            } else {
                data = requestByOkHttp("127.0.0.1".equals(host));
            }
            return stringResult ? new String(data, StandardCharsets.UTF_8) : data;
        } catch (Exception e) {
            MADPLogger.e(TAG, "request failed: " + url + " " + e.getMessage());
            // Returning the exception rather than throwing it lets onPostExecute pass it to
            // onException on the UI thread.
            return e;
        }
    }

    private byte[] requestByEngine() throws IOException {
        // The header map is sent to the engine as a JSON object, and a null body is sent as an
        // empty string.
        ApiResponse response = Engine.resourceApi(url, method, body == null ? "" : body, new JSONObject(headers).toString(), true);
        if (response == null) {
            throw new IOException("engine not ready");
        }
        // An empty code counts as 200. "404" gives 404/100 = 4, so it fails with errorCode 404,
        // while "204" gives 2 and succeeds. A code that is not a number throws
        // NumberFormatException, which doInBackground catches, leaving errorCode at -1.
        int code = TextUtils.isEmpty(response.getCode()) ? 200 : Integer.parseInt(response.getCode());
        if (code / 100 != 2) {
            errorCode = code;
            throw new IOException("HTTP " + code);
        }
        // A null body becomes an empty array, so the String path yields "".
        return response.getBody() == null ? new byte[0] : response.getBody();
    }

    private byte[] requestByOkHttp(boolean local) throws Exception {
        // Each request builds its own client with a 20-second connect timeout; the other timeouts
        // keep OkHttp's defaults.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS);
        if (local) {
            SslHelper.ignoreSsl(clientBuilder);
        }
        Request.Builder requestBuilder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        // Only POST gets a body; for any other method the builder keeps OkHttp's default GET.
        if ("POST".equals(method)) {
            requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body == null ? "" : body));
        }
        // try-with-resources closes the response after the body has been read inside the block.
        try (Response response = clientBuilder.build().newCall(requestBuilder.build()).execute()) {
            if (!response.isSuccessful()) {
                errorCode = response.code();
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return response.body() == null ? new byte[0] : response.body().bytes();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no callback the result is discarded.
        if (callback == null) {
            return;
        }
        if (result instanceof Exception) {
            callback.onException(errorCode, (Exception) result);
        } else {
            callback.onResponse(result);
        }
    }
}
