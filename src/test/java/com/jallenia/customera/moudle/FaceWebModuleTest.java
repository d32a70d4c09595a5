/*
 * Tests WebViewModule's jumpToWeb and the face page it opens. The module call must start an
 * activity for result with request code 20008. The test builds FaceWebActivity from that intent
 * and drives its system web view's clients directly. It then hands the activity's result intent
 * back through page.result to read the JSON code in the reply. A second test covers the camera
 * permission request and the video file chooser.
 */
package com.jallenia.customera.moudle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.jallenia.customera.component.ComponentPage;
import com.jallenia.customera.FaceWebActivity;
import com.jallenia.customera.R;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FaceWebModuleTest {

    /**
     * Assigned at the start of each test because open() uses it.
     */
    private ModulesPage page;

    /**
     * Passes title, URL and reply to jumpToWeb. The started intent's request code, 20008, is the
     * one later handed to page.result.
     */
    private FaceWebActivity open(ComponentPage.Answers reply) {
        page.call("WebViewModule", "jumpToWeb", "人脸识别", "http://127.0.0.1:1/face/index.html", reply);
        ShadowActivity.IntentForResult request = page.startedForResult();
        assertEquals(20008, request.requestCode);
        return Robolectric.buildActivity(FaceWebActivity.class, request.intent).setup().get();
    }

    private static android.webkit.WebView systemView(FaceWebActivity screen) {
        // The layout's web view is the SDK WebView, and its first child is taken as the
        // android.webkit.WebView whose shadow exposes the installed clients.
        return (android.webkit.WebView) ((WebView) screen.findViewById(R.id.web_view)).getChildAt(0);
    }

    @Test
    public void jumpToWebAnswersTheFacePagesResult() throws Exception {
        page = new ModulesPage();
        ComponentPage.Answers verified = new ComponentPage.Answers();
        FaceWebActivity screen = open(verified);
        assertEquals("人脸识别", ((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
        android.webkit.WebView view = systemView(screen);
        assertEquals("http://127.0.0.1:1/face/index.html", shadowOf(view).getLastLoadedUrl());
        // A callback URL with an orderNo is fed straight to shouldInterceptRequest. Only getUrl
        // carries meaning; the other members return fixed values. The activity's result intent is
        // read right after.
        shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new android.webkit.WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse("http://127.0.0.1:1/api/faceRecognitionCallBack.do?orderNo=7");
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public java.util.Map<String, String> getRequestHeaders() {
                return java.util.Collections.emptyMap();
            }
        });
        // Returning the result under the same request code makes the reply carry code "0".
        page.result(20008, shadowOf(screen).getResultIntent());
        assertEquals("0", new JSONObject((String) verified.last()).getString("code"));

        ComponentPage.Answers cancelled = new ComponentPage.Answers();
        FaceWebActivity second = open(cancelled);
        // Leaving through the back layout instead makes the reply carry code "6901".
        second.findViewById(R.id.lay_back).performClick();
        page.result(20008, shadowOf(second).getResultIntent());
        assertEquals("6901", new JSONObject((String) cancelled.last()).getString("code"));
    }

    @Test
    public void theFacePageGetsTheCameraAndItsRecording() {
        page = new ModulesPage();
        // The three permissions are granted before the screen opens.
        page.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FaceWebActivity screen = open(new ComponentPage.Answers());
        android.webkit.WebView view = systemView(screen);

        // A one-element array lets the anonymous request record what it was granted.
        String[][] granted = new String[1][];
        shadowOf(view).getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("http://127.0.0.1:1");
            }

            @Override
            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            @Override
            public void grant(String[] resources) {
                granted[0] = resources;
            }

            @Override
            public void deny() {
            }
        });
        // The page's video capture request is granted exactly as asked.
        assertArrayEquals(new String[]{android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);

        // Registering a resolvable activity for ACTION_VIDEO_CAPTURE lets the chooser's capture
        // intent resolve under Robolectric.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Video";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        Uri[][] chosen = new Uri[1][];
        // The chooser params are null, and the callback stores whatever Uri array it receives.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> chosen[0] = value, null);
        ShadowActivity.IntentForResult record = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        Uri video = Uri.parse("content://org.example.camera/video/1");
        // A RESULT_OK with a data URI fed back to the capture request reaches the chooser callback
        // as that single URI.
        shadowOf(screen).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, chosen[0]);
    }
}
