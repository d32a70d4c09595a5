// Stand-in for the Tencent X5 browser-UI client com.tencent.smtt.sdk.WebChromeClient: the X5 WebView stand-in hands the
// system WebView's permission and file-chooser requests on to it.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class WebChromeClient {

    /** Parameters of a page's file chooser. */
    public abstract static class FileChooserParams {
    }

    /** A page asks for camera or microphone; by default the request is left unanswered. */
    public void onPermissionRequest(PermissionRequest request) {
    }

    /** True when the client shows a chooser and answers filePathCallback; by default none is shown. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    /** The legacy chooser; by default nothing is chosen. */
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        uploadMessage.onReceiveValue(null);
    }
}
