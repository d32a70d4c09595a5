/*
 * Lets the user scan a code with the camera, decode one from a picked photo, or pick a fixed
 * payment or harvest code, and hands the outcome back to the caller. Every exit goes through one
 * of the return methods. Each puts an int under "bundleType" (one of the BUNDLE_TYPE constants)
 * and a string under "bundle", sets RESULT_OK and finishes, so the caller tells cancel, failure
 * and success apart by bundleType alone. onCreate must set the layout before setupViews binds
 * views, and the RemoteView built there is driven by forwarding each activity lifecycle call to
 * it. Decoding a photo first needs read-storage permission, which is requested through
 * AndPermission.
 */
package com.jallenia.customera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.StatusUtils;

import java.io.IOException;
import java.util.List;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.PermissionListener;
import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.MADPLogger;

/**
 * 扫码页面
 */

public class ScanQrActivity extends AppCompatActivity implements OnResultCallback {
    /**
     * Cancel (0) is returned for the back button, the back key and every declined or cancelled
     * permission path, always with an empty "bundle".
     */
    public static final int BUNDLE_TYPE_CANCEL = 0;
    public static final int BUNDLE_TYPE_SCAN_RESULT = 1;
    /**
     * Returned with an empty "bundle" when a scan or a picked photo yields no readable value, or
     * when the photo cannot be read.
     */
    public static final int BUNDLE_TYPE_FAILED = 2;
    /**
     * Payment and harvest types come from their buttons, not from a scan, and carry PAYMENT_CODE
     * or HARVEST_CODE as the "bundle" value.
     */
    public static final int BUNDLE_TYPE_PAYMENT = 3;
    public static final int BUNDLE_TYPE_HARVEST = 4;

    public static final String PAYMENT_CODE = "1";
    public static final String HARVEST_CODE = "2";

    private static final String TAG = "ScanQrActivity";

    /**
     * Created in initRemoteView during onCreate; the lifecycle overrides call it without null
     * checks, so it must exist before onStart.
     */
    private RemoteView remoteView;
    private FrameLayout flyScanLayout;
    private LinearLayout backLayout;
    private LinearLayout albumLayout;
    private ImageView scanLineImage;
    private LinearLayout lightLayout;
    private LinearLayout paymentCodeLayout;
    private LinearLayout harvestCodeLayout;

    /**
     * Screen size in pixels, captured in initRemoteView to centre the scan box.
     */
    int mScreenWidth;
    int mScreenHeight;

    /**
     * Side of the square scan box in dp; initRemoteView scales it by display density.
     */
    final int boundingSize = 240;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
        // setContentView must come before setupViews, because its findViewById calls need the
        // inflated layout.
        setContentView(getLayoutId());
        setupViews(savedInstanceState);
        bindClickListeners();
    }

    private void setupViews(Bundle savedInstanceState) {
        // bindViews must run before the animation and RemoteView steps, which use scanLineImage
        // and flyScanLayout.
        adjustStatusBarHeight();
        bindViews();
        startScanLineAnimation();
        initRemoteView(savedInstanceState);
    }

    private void initRemoteView(Bundle savedInstanceState) {
        float density = getResources().getDisplayMetrics().density;

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        Rect rect = new Rect();
        // Half the scaled side is subtracted from and added to the screen centre. With density 3.0
        // on a 1080x2340 screen the side is 720 px, giving left 180, right 900, top 810 and bottom
        // 1530. The int cast truncates before halving, so density 2.75 gives a side of 660 and a
        // half of 330.
        rect.left = mScreenWidth / 2 - (((int) (density * boundingSize)) / 2);
        rect.right = mScreenWidth / 2 + (((int) (density * boundingSize)) / 2);
        rect.top = mScreenHeight / 2 - (((int) (density * boundingSize)) / 2);
        rect.bottom = mScreenHeight / 2 + (((int) (density * boundingSize)) / 2);

        // Sets the scanning area to the centred box, and results arrive through onResult on this
        // activity.
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();
        remoteView.setOnResultCallback(this);
        // RemoteView receives the saved state here so that its own onCreate runs before the
        // onStart, onResume and later calls forwarded below.
        remoteView.onCreate(savedInstanceState);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The camera view fills flyScanLayout.
        flyScanLayout.addView(remoteView, params);
    }

    private void startScanLineAnimation() {
        // Only the y offset changes, from the parent's top (0) to one full parent height (1). The
        // line sweeps down once per second and jumps back to the top on each RESTART.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f);

        animation.setDuration(1000L);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLineImage.startAnimation(animation);
    }

    private void bindViews() {
        flyScanLayout = findViewById(R.id.fly_scan);
        backLayout = findViewById(R.id.lay_back);
        albumLayout = findViewById(R.id.lay_album);
        scanLineImage = findViewById(R.id.img_scan_line);
        lightLayout = findViewById(R.id.lay_light);
        paymentCodeLayout = findViewById(R.id.lay_payment_code);
        harvestCodeLayout = findViewById(R.id.lay_harvest_code);
    }

    private void adjustStatusBarHeight() {
        // Sizes the placeholder view to the status bar height so content sits below the
        // transparent bar; the cast requires the view's parent to be a RelativeLayout.
        int brandStatusBarHeight = StatusUtils.getBrandStatusBarHeight(this);
        View statusBar = findViewById(R.id.view_status);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = brandStatusBarHeight;
        statusBar.setLayoutParams(lp);
    }

    private void initImmersionBar() {
        // Both the status bar and the navigation bar are transparent, and the status bar icons are
        // light.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .transparentBar()
                .keyboardEnable(true)
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

    private void onBackClick(View v) {
        returnCancelResult();
    }

    //绑定事件
    private void bindClickListeners() {
        // Back, payment and harvest each finish the activity with a result at once; album may
        // finish it later through the picker or a permission outcome.
        backLayout.setOnClickListener(v -> onBackClick(v));
        albumLayout.setOnClickListener(v -> onAlbumClick(v));
        lightLayout.setOnClickListener(v -> onLightClick(v));
        paymentCodeLayout.setOnClickListener(v -> onPaymentCodeClick(v));
        harvestCodeLayout.setOnClickListener(v -> onHarvestCodeClick(v));
    }

    private void onAlbumClick(View v) {
        MADPLogger.i(TAG, "open ------> 打开相册 ");
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        // 已有权限
        if (AndPermission.hasPermission(ScanQrActivity.this, PermissionUtils.flattenToList(new String[][]{permissions}))) {
            MADPLogger.d(TAG, "已有权限");
            Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentAlbum, 10041);
        } else {
            // Otherwise a non-cancelable notice listing the ungranted permissions appears first,
            // and the system request starts only when its button is pressed.
            AlertDialog.newBuilder(ScanQrActivity.this)
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(ScanQrActivity.this, new String[][]{permissions})))
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG, "开始申请权限");

                        // Request code 10040 only tags this permission request; onActivityResult
                        // does not handle it.
                        AndPermission.with(ScanQrActivity.this)
                                /**
                                 * 设置权限
                                 */
                                .permission(permissions)
                                /**
                                 * 请求码
                                 */
                                .requestCode(10040)
                                /**
                                 * 添加回调
                                 */
                                .callback(new PermissionListener() {
                                    /**
                                     * 成功时,不用管code,一般自己知道是什么code
                                     * @param requestCode
                                     * @param grantedPermissions
                                     */
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        /**
                                         * 在执行一下逻辑
                                         */
                                        MADPLogger.i(TAG, "open ------> onSucceed ");
                                        // Same picker launch as the already-granted branch, so
                                        // both paths end in onActivityResult with 10041.
                                        Intent intentAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intentAlbum, 10041);
                                    }

                                    /**
                                     * 失败时,不用管code,一般自己知道是什么code
                                     * @param requestCode
                                     * @param deniedPermissions
                                     */
                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        /**
                                         * 在执行一下逻辑,也就是失败的逻辑
                                         */
                                        MADPLogger.i(TAG, "open ------> onFailed ");

                                        // 权限申请失败回调。
                                        if (AndPermission.hasAlwaysDeniedPermission(ScanQrActivity.this, deniedPermissions)) {
                                            // 第一种：用AndPermission默认的提示语。
                                            AndPermission.defaultSettingDialog(ScanQrActivity.this, 20005)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        // The settings dialog above uses request code 20005,
                                                        // which onActivityResult answers with the cancel
                                                        // result.
                                                        onPermissionCancelled(dialog, which);
                                                    })
                                                    .setPositiveButton("确定")
                                                    .show();
                                        } else {
                                            //用户取消的操作
                                            returnCancelResult();
                                        }
                                    }

                                    /**
                                     * 当点击了始终拒绝按钮弹框，然后弹框最终点击时取消按钮时
                                     * @param dialog
                                     * @param which
                                     */
                                    private void onPermissionCancelled(DialogInterface dialog, int which) {
                                        MADPLogger.d(TAG, "权限被取消");
                                        returnCancelResult();
                                    }
                                })
                                /**
                                 * 当权限被点击拒绝时
                                 */
                                .rationale((requestCode, rationale) -> {
                                    /**
                                     * 在执行一下逻辑
                                     */
                                    MADPLogger.i(TAG, "open ------> 权限拒绝 ");
                                    // Cancelling the rationale prompt reports cancel to the caller
                                    // and also cancels the pending permission request.
                                    AndPermission.rationaleDialog(ScanQrActivity.this, rationale)
                                            .setNegativeButton("取消", (rationaleDialog, button) -> {
                                                //用户取消的操作
                                                returnCancelResult();
                                                rationale.cancel();
                                            }).show();
                                }).start();
                    })
                    .show();
        }
    }

    private void onLightClick(View v) {
        // Toggles the torch through the camera view; this class keeps no light state of its own.
        remoteView.switchLight();
    }

    private void onPaymentCodeClick(View v) {
        MADPLogger.i(TAG, "open ------> 付款码 ");
        // Returns immediately without scanning; the caller receives type 3 with "1".
        returnResult(BUNDLE_TYPE_PAYMENT, PAYMENT_CODE);
    }

    private void onHarvestCodeClick(View v) {
        MADPLogger.i(TAG, "open ------> 收款码 ");
        // Returns immediately without scanning; the caller receives type 4 with "2".
        returnResult(BUNDLE_TYPE_HARVEST, HARVEST_CODE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MADPLogger.i(TAG, "event ------> " + event.getKeyCode());

        // Matches on key code only, so a back key event, whether down or up, ends the activity
        // with the cancel result; returning false skips the default back handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MADPLogger.d(TAG, "key code back ------> ");
            returnCancelResult();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each lifecycle override calls super and then forwards to remoteView, keeping the camera
        // in step with the activity.
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        remoteView.onResume();
        // The scan line that onPause hid comes back.
        scanLineImage.setVisibility(View.VISIBLE);
        // Starting again replaces any running animation, so the sweep also restarts on the first
        // resume after onCreate has started it.
        startScanLineAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();

        remoteView.onPause();
        // Clearing the animation and hiding the line stop the sweep while the camera is paused;
        // onResume reverses both.
        if (scanLineImage != null) {
            scanLineImage.clearAnimation();
            scanLineImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        remoteView.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under 10041 is decoded; with null data nothing is returned and
        // the activity stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 10041) {
            if (data != null) {
                Uri uri = data.getData();
                ContentResolver resolver = this.getContentResolver();
                Bitmap bitmap;
                try {
                    // Loads the whole image as a bitmap and decodes it in photo mode; an
                    // IOException while reading ends with the failed result.
                    bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                    HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(
                            ScanQrActivity.this,
                            bitmap,
                            new HmsScanAnalyzerOptions.Creator().setPhotoMode(true).create());

                    // Only the first detected code is used; a null array, an empty array, a null
                    // first entry or an empty value all give the failed result.
                    if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                        String result = hmsScans[0].getOriginalValue();
                        MADPLogger.d(TAG, "result ------>" + result);
                        if (!TextUtils.isEmpty(result)) {
                            returnScanResult(result);
                        } else {
                            returnFailedResult();
                        }
                    } else {
                        MADPLogger.d(TAG, " onActivityResult failed ------>");
                        returnFailedResult();
                    }
                } catch (IOException ex) {
                    returnFailedResult();
                }
            }
        } else if (requestCode == 20005) {
            // Reached for 20005 whatever the resultCode, so the caller always receives cancel
            // after the permission settings screen.
            MADPLogger.d(TAG, "system setting permission callback");
            //用户取消的操作
            returnCancelResult();
        }
    }

    @Override
    public void onResult(HmsScan[] hmsScans) {
        // Live camera results follow the same first-code rule as a picked photo: a missing or
        // empty value returns failure, otherwise the raw value goes back as a scan result.
        if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
            String result = hmsScans[0].getOriginalValue();
            MADPLogger.d(TAG, "hmsScans  result ======= " + result);
            if (!TextUtils.isEmpty(result)) {
                returnScanResult(result);
            } else {
                returnFailedResult();
            }
        } else {
            MADPLogger.d(TAG, " onActivityResult failed ");
            returnFailedResult();
        }
    }

    //取消后回传值
    private void returnCancelResult() {
        // Every return method sets RESULT_OK, even for cancel and failure, so callers must read
        // "bundleType" rather than the result code.
        Intent resultData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundleType", BUNDLE_TYPE_CANCEL);
        bundle.putString("bundle", "");
        resultData.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    //失败后回传值
    private void returnFailedResult() {
        Intent resultData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundleType", BUNDLE_TYPE_FAILED);
        bundle.putString("bundle", "");
        resultData.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    //扫描成功后回传值
    private void returnScanResult(String result) {
        Intent resultData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundleType", BUNDLE_TYPE_SCAN_RESULT);
        bundle.putString("bundle", result);
        resultData.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    //付款码／收款码后回传值
    private void returnResult(int resultBundleType, String result) {
        // Shared by the payment and harvest buttons; the type and string pass through unchanged.
        Intent resultData = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("bundleType", resultBundleType);
        bundle.putString("bundle", result);
        resultData.putExtras(bundle);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    private int getLayoutId() {
        // Layout that holds every view that bindViews and adjustStatusBarHeight look up.
        return R.layout.activity_scan;
    }
}
