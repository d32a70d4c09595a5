/*
 * Sets up a JavaScript-enabled WebView for a stage page and reports page start, finish, errors,
 * progress, titles and downloads to one WebViewCallback. After each page finishes it injects a
 * script that builds window.context on top of a Java bridge object, so JS calls reach the page's
 * MADContext by reflection. setCallbacks must come first: it supplies the activity that both the
 * bridge and the file chooser rely on, and without a callback no script is injected.
 * onActivityResult hands the chooser's result back, and onDestroy removes the bridge and releases
 * the view.
 */
package tech.belnevex.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.json.JSONArray;

import tech.belnevex.core.utils.CusWebViewApiUtil;
import tech.belnevex.core.utils.MADPLogger;

/**
 * The WebView of web stages. Requests to the local service (127.0.0.1) are answered from the
 * engine through CusWebViewApiUtil. Each loaded page gets the JS object "context": its methods are
 * the page's ContextPool.MADContext methods (string arguments, the result as a string) and its
 * eventAppear, eventDisappear and eventBack are the events the page activity dispatches on window.
 */
public class MADWebView extends WebView {

    public interface WebViewCallback {
        void onReceivedTitle(String title);

        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onProgressChanged(int progress);

        void onDownloadStart(String url, String userAgent, String contentDisposition, long contentLength, String mimetype, String contentType);

        void onContextJSAPIInjectSuccess(boolean status);
    }

    private static final String TAG = "MADWebView";
    /**
     * Name under which ContextBridge is exposed to JS; the injected script reads it from window.
     */
    private static final String BRIDGE_NAME = "__madpContextBridge";
    /**
     * Only results with this request code are treated as file-chooser answers in onActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10101;
    /**
     * The __madp flag keeps a second injection from replacing an existing context object. Known
     * names return the stored Event objects; any other name returns a function that sends its
     * arguments as a JSON array, so context.getParam("id") becomes bridge.call("getParam",
     * "[\"id\"]") and returns that call's string.
     */
    private static final String CONTEXT_JS = "(function(){"
            + "if(window.context&&window.context.__madp){return;}"
            + "var bridge=window." + BRIDGE_NAME + ";"
            + "var events={__madp:true,eventAppear:new Event('eventAppear'),eventDisappear:new Event('eventDisappear'),eventBack:new Event('eventBack')};"
            + "window.context=new Proxy(events,{get:function(target,name){"
            + "if(name in target){return target[name];}"
            + "return function(){return bridge.call(String(name),JSON.stringify(Array.prototype.slice.call(arguments)));};"
            + "}});"
            + "})();";

    private WebViewCallback callback;
    private Activity activity;
    private String h5Title = "";
    private boolean geolocationEnabled;
    private ValueCallback<Uri[]> filePathCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public MADWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new MADWebViewClient());
        setWebChromeClient(new MADWebChromeClient());
        // WebView reports downloads here; no download starts unless the callback does it, for
        // example through download below.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (callback != null) {
                    // The listener gives no separate content type, so mimetype fills both the
                    // mimetype and contentType arguments.
                    callback.onDownloadStart(url, userAgent, contentDisposition, contentLength, mimetype, mimetype);
                }
            }
        });
    }

    /**
     * activity is the page: its MADContext answers the JS context object, and it receives the
     * file chooser's result.
     */
    public void setCallbacks(WebViewCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
        // The bridge is visible to JS from the next page load on, which onPageFinished's injection
        // depends on.
        addJavascriptInterface(new ContextBridge(), BRIDGE_NAME);
    }

    public void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
        // The field is also read when a page asks for location permission.
        getSettings().setGeolocationEnabled(enabled);
    }

    public String getH5Title() {
        return h5Title;
    }

    public void setH5Title(String title) {
        h5Title = title;
    }

    /**
     * Goes back in the page history if it can. Returns true when it did not, so the caller closes
     * the page.
     */
    public boolean handleBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no pending chooser, are ignored.
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // The callback is cleared afterwards, so each chooser request is answered once.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }

    public void onDestroy() {
        // After these steps the view must not be used again; callbacks and the bridge stop
        // resolving a page.
        removeJavascriptInterface(BRIDGE_NAME);
        callback = null;
        activity = null;
        stopLoading();
        destroy();
    }

    /**
     * Hands the file to the system download manager, saved under Downloads.
     */
    public static void download(Context context, String url, String userAgent) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.addRequestHeader("User-Agent", userAgent);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The saved file's name is guessed from the URL alone.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // With no download service the request is dropped silently.
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    private class MADWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // CusWebViewApiUtil answers the requests it handles; null means normal network
            // loading.
            WebResourceResponse response = CusWebViewApiUtil.shouldInterceptRequest(request);
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callback != null) {
                callback.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Without a callback the context script is not injected, so window.context never
            // exists on this page.
            if (callback == null) {
                return;
            }
            // Injected after every page finish; success is reported at once, without waiting for
            // the script's result.
            evaluateJavascript(CONTEXT_JS, null);
            callback.onPageFinished(url);
            callback.onContextJSAPIInjectSuccess(true);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures are reported; failed subresources such as images are not.
            if (callback != null && request.isForMainFrame()) {
                callback.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
            }
        }
    }

    private class MADWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (callback != null) {
                callback.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Stored even without a callback, so getH5Title keeps working.
            h5Title = title;
            if (callback != null) {
                callback.onReceivedTitle(title);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback geolocationCallback) {
            // Grants or denies by the current flag; false means the choice is not remembered for
            // the origin.
            geolocationCallback.invoke(origin, geolocationEnabled, false);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Without an activity there is nothing to start the chooser from, so the request is
            // declined.
            if (activity == null) {
                return false;
            }
            if (MADWebView.this.filePathCallback != null) {
                // An earlier unanswered chooser is given null first, so only one request is ever
                // pending.
                MADWebView.this.filePathCallback.onReceiveValue(null);
            }
            MADWebView.this.filePathCallback = filePathCallback;
            activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST_CODE);
            return true;
        }
    }

    /**
     * The native side of the JS context object: calls the MADContext method of that name.
     */
    private class ContextBridge {
        @JavascriptInterface
        public String call(String method, String argumentsJson) {
            // Bridge calls arrive on a JS thread, so the field is read once; onDestroy may null it
            // meanwhile.
            Activity page = activity;
            ContextPool.MADContext madContext = page == null ? null : ContextPool.sharedPool().get(page);
            if (madContext == null) {
                MADPLogger.d(TAG, "context." + method + ": no context for this page");
                return "";
            }
            try {
                // A null or empty argument string means a call with no arguments.
                JSONArray arguments = new JSONArray(argumentsJson == null || argumentsJson.isEmpty() ? "[]" : argumentsJson);
                // Methods are matched by name and argument count only; the first match in
                // getMethods order is invoked.
                for (Method candidate : ContextPool.MADContext.class.getMethods()) {
                    if (!candidate.getName().equals(method) || candidate.getParameterTypes().length != arguments.length()) {
                        continue;
                    }
                    Object[] values = new Object[arguments.length()];
                    for (int i = 0; i < values.length; i++) {
                        // Every argument becomes a string or null, so a JS number 5 arrives as
                        // "5".
                        values[i] = arguments.isNull(i) ? null : String.valueOf(arguments.get(i));
                    }
                    Object result = candidate.invoke(madContext, values);
                    // A null result becomes ""; a long or boolean becomes its text, such as "0" or
                    // "true".
                    return result == null ? "" : String.valueOf(result);
                }
            } catch (Exception e) {
                // Bad JSON, a wrong argument type or an exception thrown by the method all end
                // here and return "".
                MADPLogger.e(TAG, "context." + method + " failed: " + e);
            }
            // Also reached when no method matches the name and count.
            return "";
        }
    }
}
