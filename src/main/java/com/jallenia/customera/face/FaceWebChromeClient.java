package com.jallenia.customera.face;

import android.net.Uri;

import com.jallenia.customera.FaceWebActivity;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The face page's camera needs: a camera request of the page waits for the camera permission,
 * and a video file chooser waits for camera, microphone and storage, then records through
 * WBH5FaceVerifySDK.
 */
public class FaceWebChromeClient extends WebChromeClient {
    private final FaceWebActivity activity;
    private PermissionRequest pendingRequest;
    private WebView webView;
    private ValueCallback<Uri[]> filePathCallback;
    private FileChooserParams fileChooserParams;
    private ValueCallback<Uri> uploadMessage;
    private String acceptType;

    public FaceWebChromeClient(FaceWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        pendingRequest = request;
        activity.checkCameraPermission();
    }

    /**
     * The camera permission is there: the page's waiting request is granted.
     */
    public void onCameraPermissionGranted() {
        if (pendingRequest != null) {
            pendingRequest.grant(pendingRequest.getResources());
            pendingRequest = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        this.webView = webView;
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
        activity.checkCameraAndAudioPermission(true);
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
        this.uploadMessage = uploadMessage;
        this.acceptType = acceptType;
        activity.checkCameraAndAudioPermission(false);
    }

    /**
     * Camera, microphone and storage are there: the recording starts, for the chooser named by
     * forApi21 (true the current one, false the legacy one).
     */
    public void onAllPermissionsGranted(boolean forApi21) {
        if (forApi21) {
            WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback, activity, fileChooserParams);
        } else {
            WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMessage, acceptType, activity);
        }
    }
}
