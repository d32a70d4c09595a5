package tech.belnevex.core.http;

/**
 * Result of a CSIIHttpUtils request, on the UI thread: the body (byte[] or String, by the request
 * kind) or the HTTP status code (-1 when no answer came) with the cause.
 */
public interface HttpResultCallback {
    void onResponse(Object response);

    void onException(int code, Throwable throwable);
}
