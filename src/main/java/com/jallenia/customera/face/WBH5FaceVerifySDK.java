package com.jallenia.customera.face;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The H5 face-verification helper: sets up the WebView for the face page and records the video
 * the page asks for (its file chooser), handing the recording back to the page.
 */
public class WBH5FaceVerifySDK {
    /** Request code of the video recording, the one FaceWebActivity passes back here. */
    public static final int VIDEO_REQUEST = 17;
    private static final String USER_AGENT_MARK = ";webank/h5face;webank/1.0";

    private static WBH5FaceVerifySDK instance;

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;

    private WBH5FaceVerifySDK() {
    }

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    /**
     * JavaScript, storage, file access and media that plays without a tap, and the user-agent mark
     * by which the face page knows it runs in the app.
     */
    public void configureWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        String userAgent = settings.getUserAgentString();
        if (userAgent == null || !userAgent.contains(USER_AGENT_MARK)) {
            settings.setUserAgentString((userAgent == null ? "" : userAgent) + USER_AGENT_MARK);
        }
    }

    /**
     * Records a video with the front camera for the page's file chooser (Android 5.0 and above).
     */
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        return startRecord(activity);
    }

    /**
     * Records a video with the front camera for the page's legacy file chooser.
     */
    public boolean recordVideoForApiBelow21(ValueCallback<Uri> uploadMessage, String acceptType, Activity activity) {
        this.uploadMessage = uploadMessage;
        return startRecord(activity);
    }

    private boolean startRecord(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            deliver(null);
            return false;
        }
        activity.startActivityForResult(intent, VIDEO_REQUEST);
        return true;
    }

    /**
     * Hands the recording (or nothing, when it was cancelled) to the page. True when the result
     * was the recording's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        deliver(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        return true;
    }

    private void deliver(Uri video) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(video == null ? null : new Uri[]{video});
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(video);
            uploadMessage = null;
        }
    }
}
