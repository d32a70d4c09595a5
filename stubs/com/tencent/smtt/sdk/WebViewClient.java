// Stand-in for the Tencent X5 page client com.tencent.smtt.sdk.WebViewClient: the X5 WebView stand-in hands the system
// WebView's page events on to it.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {

    /** True keeps the page from loading the request; by default the view loads it. */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    /** An answer in place of the network's for the url; null lets the view fetch it. */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public void onPageFinished(WebView view, String url) {
    }
}
