/*
 * Shows a face-verification web page in the SDK WebView and reports the outcome to the caller
 * through setResult. onCreate sets up transparent bars, reads the "title" and "url" extras, sizes
 * the status-bar spacer, installs the clients and loads the url. Resource requests from the page
 * pass through shouldInterceptRequest, and a last path segment containing any callback suffix ends
 * the screen as verified. The public permission checks ask for camera, or camera with audio and
 * storage, and pass grants to the FaceWebChromeClient; refusals either end the screen or lead
 * through a dialog to the app settings, whose return re-runs the same check. The three finish
 * helpers all return RESULT_OK and put the outcome in the int extra "bundle": 0 cancelled, 1
 * verified, 2 permission denied.
 */
package com.jallenia.customera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jallenia.customera.face.FaceWebChromeClient;
import com.jallenia.customera.face.WBH5FaceVerifySDK;
import com.jallenia.customera.utils.StatusUtils;

import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.MADPLogger;

public class FaceWebActivity extends AppCompatActivity {
    private static final String TAG = FaceWebActivity.class.getSimpleName();
    private WebView webView;
    private LinearLayout backLayout;
    private String title;
    private String url;
    private TextView titleView;
    private FaceWebChromeClient webChromeClient;

    /**
     * Matched with contains against the last path segment of each request, so a query string after
     * the name still matches.
     */
    private static final String[] CALLBACK_URL_SUFFIXES = {
            "faceRecognitionCallBack.do",
            "outElectTagUrlCallBack.do",
            "outSettleGetElectTagUrlCallBack.do"
    };

    /**
     * Used both as permission request codes and as startActivityForResult codes for the settings
     * screen, so one value routes both the grant result and the return from settings to the same
     * check.
     */
    private static final int CAMERA_AUDIO_REQUEST_CODE = 11;
    private static final int CAMERA_REQUEST_CODE = 12;

    /**
     * Keeps the chooser kind across the asynchronous permission request, because
     * onRequestPermissionsResult does not carry it back.
     */
    private boolean pendingForApi21;
    /**
     * Held so the button handlers and onDestroy can dismiss it; reset to null once dismissed.
     */
    AlertDialog permissionDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        setContentView(getLayoutId());
        // The steps must keep this order: readIntentExtras fills title and url before setupWebView
        // uses them, and bindViews inside initView sets backLayout before setClickListeners
        // attaches to it.
        readIntentExtras();
        initView();
        setClickListeners();
        onViewsReady();
    }

    /**
     * 沉浸式透明状态栏和导航栏
     */
    private void initStatusBar() {
        // With fitsSystemWindows false, content is drawn under the transparent status bar, which
        // is why adjustStatusBarHeight sizes a spacer view to the bar's height.
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .transparentBar()             //透明状态栏和导航栏
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
                .statusBarDarkFont(false)   //状态栏字体为亮色
                .fitsSystemWindows(false)
                .init();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The title falls back to the app name when the extra is absent; url has no
                // default and stays null, as do both fields when there are no extras at all.
                title = bundle.getString("title", getResources().getString(R.string.app_name));
                url = bundle.getString("url");
            }
        }
    }

    private int getLayoutId() {
        return R.layout.activity_web_face;
    }

    private void onViewsReady() {
    }

    private void initView() {
        // Runs before bindViews and looks up view_status on its own, so it does not depend on the
        // bound fields.
        adjustStatusBarHeight();
        bindViews();
        setupWebView();
    }

    private void bindViews() {
        backLayout = findViewById(R.id.lay_back);
        titleView = findViewById(R.id.txt_title);
        webView = findViewById(R.id.web_view);
    }

    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                MADPLogger.d(TAG, "should intercept request  url  : " + url);
                String lastSegment = url.substring(url.lastIndexOf("/") + 1);
                MADPLogger.e(TAG, "should intercept request  url suffix name  : " + lastSegment);
                if (lastSegment.contains(CALLBACK_URL_SUFFIXES[0])
                        || lastSegment.contains(CALLBACK_URL_SUFFIXES[1])
                        || lastSegment.contains(CALLBACK_URL_SUFFIXES[2])) {
                    finishWithVerified();
                }
                // The request is only observed: it still goes through the default handling, even
                // after finishWithVerified has been called.
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = view.getUrl();
                MADPLogger.d(TAG, "should override  url  loading : " + url);
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                MADPLogger.d(TAG, "on page finished url  :" + url);
                super.onPageFinished(webView, url);
            }
        });
        // Kept in a field because the permission callbacks below report grants to this same
        // client.
        webChromeClient = new FaceWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        // The SDK configures the WebView before loadUrl runs, so the first page loads with that
        // setup.
        WBH5FaceVerifySDK.getInstance().configureWebView(webView, getApplicationContext());

        titleView.setText(title);
        webView.loadUrl(url);

    }

    private void adjustStatusBarHeight() {
        int statusBarHeight = StatusUtils.getBrandStatusBarHeight(FaceWebActivity.this);
        View viewStatus = findViewById(R.id.view_status);
        // The cast requires view_status to sit inside a RelativeLayout; the height from
        // StatusUtils replaces whatever the layout file declared.
        RelativeLayout.LayoutParams viewStatusParam = (RelativeLayout.LayoutParams) viewStatus.getLayoutParams();
        viewStatusParam.height = statusBarHeight;
        viewStatus.setLayoutParams(viewStatusParam);
    }

    private void setClickListeners() {
        backLayout.setOnClickListener(this::onBackClick);
    }

    /**
     * Ends with result 0 (cancelled) in both branches of the history check.
     */
    private void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        finishWithCancel();
    }

    /**
     * 检查相机权限
     */
    public void checkCameraPermission() {
        // Granted: the chrome client is told at once. Not granted on API 23 and above: the runtime
        // request is made with the same call whichever way the rationale check goes, only the log
        // differs. Below API 23 there is no runtime request, so the settings dialog is shown.
        if (checkPermissionGranted(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            MADPLogger.d(TAG, "checkSelfPermission false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.CAMERA)) {
                    MADPLogger.d(TAG, "shouldShowRequestPermissionRationale true");
                    ActivityCompat.requestPermissions(FaceWebActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_REQUEST_CODE);
                } else {
                    MADPLogger.d(TAG, "shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(FaceWebActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_REQUEST_CODE);
                }
            } else {
                buildPermissionDialog(CAMERA_REQUEST_CODE);
            }
        } else {
            MADPLogger.d(TAG, "checkSelfPermission true");
            webChromeClient.onCameraPermissionGranted();
        }
    }

    private void buildPermissionDialog(int requestCode) {
        // setCancelable(false) leaves the two buttons as the only way out: confirm opens the app's
        // settings page with requestCode, so onActivityResult re-runs the matching check on
        // return; cancel ends the screen with result 2 unless it is already finishing.
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle("权限申请提示")
                .setMessage("请前往设置->应用->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", (dialog, which) -> {
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    permissionDialog = null;
                    openAppSettings(requestCode);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    permissionDialog = null;
                    if (!isFinishing()) {
                        finishWithPermissionDenied();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void openAppSettings(int requestCode) {
        // Targets this package's details page. If no activity can handle that intent, nothing
        // starts and the screen stays open with the dialog already gone.
        Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        if (getPackageManager().resolveActivity(settingsIntent, 0) != null) {
            startActivityForResult(settingsIntent, requestCode);
        }
    }

    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; from API 23 ContextCompat
     * gives the runtime state, below that PackageManager reports the install-time grant.
     */
    private int checkPermissionGranted(String permission) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ContextCompat.checkSelfPermission(FaceWebActivity.this, permission);
            MADPLogger.d(TAG, "checkSdkPermission >=23 " + result + " permission=" + permission);
        } else {
            result = getPackageManager().checkPermission(permission, getPackageName());
            MADPLogger.d(TAG, "checkSdkPermission <23 =" + result + " permission=" + permission);
        }
        return result;
    }


    /**
     * 检查相机、录音和存储权限
     */
    public void checkCameraAndAudioPermission(boolean forApi21) {
        MADPLogger.d(TAG, "requestCameraAndSomePermissionsNew");
        pendingForApi21 = forApi21;
        // Any one of the three missing requests all three again together, in the fixed order
        // camera, audio, storage, which onRequestPermissionsResult relies on when it reads
        // grantResults by index. When all are held, the chrome client gets forApi21 straight away.
        if (checkPermissionGranted(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkPermissionGranted(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || checkPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            MADPLogger.d(TAG, "checkSelfPermissionNew false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.RECORD_AUDIO)
                        || ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    MADPLogger.d(TAG, "shouldShowRequestPermissionRationale true");
                    ActivityCompat.requestPermissions(FaceWebActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            CAMERA_AUDIO_REQUEST_CODE);
                } else {
                    MADPLogger.d(TAG, "shouldShowRequestPermissionRationale false");
                    ActivityCompat.requestPermissions(FaceWebActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            CAMERA_AUDIO_REQUEST_CODE);
                }
            } else {
                buildPermissionDialog(CAMERA_AUDIO_REQUEST_CODE);
            }
        } else {
            webChromeClient.onAllPermissionsGranted(forApi21);
        }
    }

    /**
     * Shows a short toast, then ends with result 2; the isFinishing check avoids a second finish
     * when the screen is already closing.
     */
    private void onPermissionDenied() {
        Toast.makeText(FaceWebActivity.this, "用户拒绝了权限,退出刷脸", Toast.LENGTH_SHORT).show();
        if (!isFinishing()) {
            finishWithPermissionDenied();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, so it is not left
        // attached to a window that is gone.
        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Requests interrupted before the user answers arrive with empty grantResults; both
        // request codes then do nothing.
        switch (requestCode) {
            case CAMERA_AUDIO_REQUEST_CODE: {
                // Results are read in request order, 0 camera, 1 audio, 2 storage, and the first
                // denied one decides. If the rationale would still be shown, the user declined
                // without blocking further prompts, so the screen ends with result 2; otherwise
                // prompts are blocked, so a long toast names the permission and the settings
                // dialog opens. Example: camera granted, audio denied with rationale true leads to
                // onPermissionDenied.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                                MADPLogger.d(TAG, "onRequestPermissionsResult all grant");
                                webChromeClient.onAllPermissionsGranted(pendingForApi21);
                            } else if (ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                MADPLogger.d(TAG, "onRequestPermissionsResult  sdcard deny");
                                onPermissionDenied();
                            } else {
                                Toast.makeText(FaceWebActivity.this, "请前往设置->应用->权限中打开存储权限，否则功能无法正常运行",
                                        Toast.LENGTH_LONG).show();
                                MADPLogger.d(TAG, "onRequestPermissionsResult  sdcard shouldShowRequest false");
                                buildPermissionDialog(CAMERA_AUDIO_REQUEST_CODE);
                            }
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            MADPLogger.d(TAG, "onRequestPermissionsResult  record deny");
                            onPermissionDenied();
                        } else {
                            Toast.makeText(FaceWebActivity.this, "请前往设置->应用->权限中打开录制权限，否则功能无法正常运行",
                                    Toast.LENGTH_LONG).show();
                            buildPermissionDialog(CAMERA_AUDIO_REQUEST_CODE);
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this, Manifest.permission.CAMERA)) {
                        MADPLogger.d(TAG, "onRequestPermissionsResult  camera deny");
                        onPermissionDenied();
                    } else {
                        Toast.makeText(FaceWebActivity.this, "请前往设置->应用->权限中打开相机权限，否则功能无法正常运行",
                                Toast.LENGTH_LONG).show();
                        buildPermissionDialog(CAMERA_AUDIO_REQUEST_CODE);
                    }
                }
                break;
            }
            case CAMERA_REQUEST_CODE: {
                //cancelled a array will have zero length
                if (grantResults.length > 0) {
                    // Granted goes to the chrome client. Denied with no rationale means the system
                    // will not prompt again, so the settings dialog opens; denied with rationale
                    // ends with result 2.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        MADPLogger.d(TAG, "onRequestPermissionsResult grant");
                        webChromeClient.onCameraPermissionGranted();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(FaceWebActivity.this,
                            Manifest.permission.CAMERA)) {
                        MADPLogger.d(TAG, "onRequestPermissionsResult deny");
                        buildPermissionDialog(CAMERA_REQUEST_CODE);
                    } else {
                        MADPLogger.d(TAG, "拒绝权限并且之前没有点击不再提醒");
                        onPermissionDenied();
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MADPLogger.d(TAG, "onActivityResult --------" + requestCode);
        // Only requestCode picks the branch; resultCode is not checked, since after the settings
        // round trip the permission state is simply read again.
        super.onActivityResult(requestCode, resultCode, data);
        // The recording's code goes to the face SDK first, and returns early when the SDK handles it.
        if (requestCode == WBH5FaceVerifySDK.VIDEO_REQUEST) {
            MADPLogger.d(TAG, "onActivityResult recordVideo");
            // If the SDK does not handle the result, the method ends here anyway, since the other
            // branches are for different codes.
            if (WBH5FaceVerifySDK.getInstance().handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        } else if (requestCode == CAMERA_REQUEST_CODE) {
            MADPLogger.d(TAG, "onActivityResult camera");
            // Back from the settings page opened by the dialog: the camera state is checked again
            // and leads to a grant, a new request, or the dialog once more.
            checkCameraPermission();
        } else if (requestCode == CAMERA_AUDIO_REQUEST_CODE) {
            MADPLogger.d(TAG, "onActivityResult cameraAndSome");
            // The settings round trip keeps pendingForApi21 from the first call.
            checkCameraAndAudioPermission(pendingForApi21);
        }
    }

    /**
     * 返回取消刷脸
     */
    private void finishWithCancel() {
        // The outcome travels in the "bundle" extra, 0 here, 2 for denied and 1 for verified,
        // while resultCode is RESULT_OK in all three helpers.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle", 0);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithPermissionDenied() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle", 2);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 返回刷脸结束
     */
    private void finishWithVerified() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle", 1);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
