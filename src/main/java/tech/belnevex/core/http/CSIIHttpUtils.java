package tech.belnevex.core.http;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import tech.belnevex.core.Engine;

/**
 * Small HTTP client of the SDK: fetches bytes (placeholder images) and posts JSON (the app's
 * HttpUtils). Every request carries the local auth token, its stage type and the public headers.
 */
public class CSIIHttpUtils {

    private static final CSIIHttpUtils INSTANCE = new CSIIHttpUtils();

    private final Map<String, String> publicHeaders = new HashMap<>();

    private CSIIHttpUtils() {
    }

    public static CSIIHttpUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Headers sent with every later request; a header of the same name is replaced.
     */
    public synchronized void addPublicHeaders(Map<String, String> headers) {
        if (headers != null) {
            publicHeaders.putAll(headers);
        }
    }

    public HttpRequestTask requestGetByte(String url, HttpResultCallback callback) {
        return requestGetByte(url, "weex", callback);
    }

    /**
     * GET url; the callback gets the body as byte[].
     */
    public HttpRequestTask requestGetByte(String url, String stageType, HttpResultCallback callback) {
        return start(new HttpRequestTask(url, "GET", "", headers(stageType), false, callback));
    }

    /**
     * POST params as a JSON object; the callback gets the body as a String.
     */
    public HttpRequestTask requestPostString(String url, HashMap<String, String> params, HttpResultCallback callback) {
        String body = new JSONObject(params == null ? new HashMap<String, String>() : params).toString();
        return start(new HttpRequestTask(url, "POST", body, headers("weex"), true, callback));
    }

    private synchronized Map<String, String> headers(String stageType) {
        Map<String, String> headers = new HashMap<>(publicHeaders);
        headers.put("X-AuthToken-Local", Engine.getAuthToken());
        headers.put("stage-type", stageType);
        return headers;
    }

    private HttpRequestTask start(HttpRequestTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
