/*
 * Shows a privacy-consent dialog at launch unless consent was stored earlier, then starts the app
 * engine and a screenshot listener. onCreate builds the dialog text with a clickable span over the
 * bracketed policy title, and tapping it opens PrivacyAgreementActivity. Agreeing stores the
 * "isFirst" preference as true and runs initSdk; refusing stores false and exits the app. Only
 * initSdk creates screenShotListener, so the lifecycle methods null-check it because it does not
 * exist before consent. Listening starts only while both storage permissions are granted, and each
 * reported screenshot path opens FeedbackAndShareActivity with that image.
 */
package com.jallenia.customera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.gyf.immersionbar.ImmersionBar;
import com.taobao.weex.common.WXException;
import com.jallenia.customera.dialog.PrivacyAlertDialog;
import com.jallenia.customera.screen.ScreenShotListenManager;
import com.jallenia.customera.utils.SharePreferencesUtils;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.Engine;
import tech.belnevex.core.utils.MADPLogger;

/**
 * 主页面
 */

public class LeasingMainActivity extends AppCompatActivity implements ScreenShotListenManager.OnScreenShotListener {

    private final static String TAG = "LeasingMainActivity";

    /**
     * Dialog body; the clickable span runs from its first 《 through its last 》, both brackets
     * included.
     */
    String content = "请您务必审慎阅读、充分理解“服务协议”和“个人信息保护政策”各条款，包括但不限于:为了向您提供语音服务、网点导航、风险监控、所在城市的生活等服务，我们需要收集您的设备信息、地理位置等个人信息。\n" +
            "您可阅读《示例出行客户隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。";
    /**
     * Gates onShot; it is set true in onCreate, onResume and onPause, and false only in onDestroy.
     */
    private boolean isResumed;
    /**
     * Null until initSdk runs, and initSdk only runs after consent.
     */
    private ScreenShotListenManager screenShotListener;
    private int linkColor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isResumed = true;

        // Read once here and applied by PrivacyPolicyLinkSpan each time it draws.
        linkColor = getResources().getColor(R.color.blue);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        translucentConfig();

        SpannableString spannableString = new SpannableString(content);
        int start = 0;
        int end = 0;

        // If a bracket is missing its bound stays 0, so with neither bracket present the span
        // would be 0..0.
        if (content.contains("《")) {
            start = content.indexOf("《");
        }
        if (content.contains("》")) {
            // Adding 1 makes the exclusive end bound take in the closing bracket: a 》 at index 80
            // gives end 81.
            end = 1 + content.lastIndexOf("》");
        }
        // The span is applied only when end is at least start and no greater than the text length;
        // with 《 at 60 and 》 at 80 it covers 60..81.
        if (Math.max(start, end) == end && Math.min(content.length(), end) == end) {
            spannableString.setSpan(new PrivacyPolicyLinkSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A missing preference reads as false, so a first launch shows the dialog.
        boolean agreed = SharePreferencesUtils.getBooleanWithDefault(this, "isFirst", false);
        if (agreed) {
            initSdk();
        } else {
            PrivacyAlertDialog dialog = new PrivacyAlertDialog(this);
            //展示弹框 进行隐私提示内容配置
            dialog.setMessage(spannableString);
            dialog.setTitle("服务协议和个人信息保护政策");
            //拒绝同意退出程序
            dialog.setNoButton("不同意", () -> refuseAndExit(dialog));
            //同意进入程序
            dialog.setYesButton("同意", () -> acceptAndContinue(dialog));
            dialog.show();
        }
    }

    // 拒绝  dialog  退出程序
    private void refuseAndExit(PrivacyAlertDialog dialog) {
        // Stores false so the dialog appears again on the next launch.
        SharePreferencesUtils.saveBoolean(this, "isFirst", false);
        dialog.dismiss();
        AppManagerDelegate.getInstance().exitApp();
    }

    // 同意 dialog  开始初始化逻辑
    private void acceptAndContinue(PrivacyAlertDialog dialog) {
        // Stored before initSdk so later launches skip the dialog and initialise directly.
        SharePreferencesUtils.saveBoolean(this, "isFirst", true);
        dialog.dismiss();
        initSdk();
    }

    private void initSdk() {
        // A failed BindingX registration is only printed, and startup continues.
        try {
            BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }
        // Engine startup follows registration with AppManagerDelegate, and the screenshot listener
        // is created last, so no screenshot is handled before the engine has started.
        AppManagerDelegate.getInstance().addActivity(this);
        Engine.startup();
        initScreenShotListener();
    }

    private void initScreenShotListener() {
        screenShotListener = ScreenShotListenManager.newInstance(this);
        screenShotListener.setListener(this);
        // Starts listening immediately when storage permissions are already granted.
        updateScreenShotListening();
    }

    private void translucentConfig() {
        //初始化沉浸式
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.keyboardEnable(true);
        immersionBar.fitsSystemWindows(false);
        immersionBar.init();
    }

    //打开反馈界面分享图片
    private void openFeedbackWithImage(String path) {
        Intent intent = new Intent(this, FeedbackAndShareActivity.class);
        intent.putExtra("img", path);
        startActivity(intent);
    }

    //截图监听
    @Override
    public void onShot(String imagePath) {
        // Screenshots are ignored after onDestroy clears the flag, and empty paths are ignored as
        // well.
        if (isResumed) {
            if (TextUtils.isEmpty(imagePath)) {
                return;
            }
            openFeedbackWithImage(imagePath);
            MADPLogger.d(TAG, "onShot: " + imagePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MADPLogger.d(this.getClass().getSimpleName(), TAG + " 被销毁了");
        isResumed = false;

        // The listener is stopped only if initSdk created it.
        if (screenShotListener != null) {
            screenShotListener.stopListen();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MADPLogger.d(this.getClass().getSimpleName(), TAG + " onResume");
        isResumed = true;
        // Null when consent was never given, because only initSdk creates the listener.
        if (screenShotListener != null) {
            updateScreenShotListening();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MADPLogger.d(this.getClass().getSimpleName(), TAG + " onPause");
        isResumed = true;
        // Re-checks permissions, and startListen is called again whenever both are granted.
        if (screenShotListener != null) {
            updateScreenShotListening();
        }
    }

    /**
     * 检测是否有读写SD卡权限，沒有则不进行截屏监听
     */
    private void updateScreenShotListening() {
        // Write and read external storage must both be granted; otherwise nothing is started and a
        // listener that is already running is left as it is.
        boolean hasStoragePermissions = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasStoragePermissions) {
            screenShotListener.startListen();
        }
    }


    /**
     * Drawn without underline in linkColor; a tap opens the PDF policy screen.
     */
    class PrivacyPolicyLinkSpan extends ClickableSpan {

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(LeasingMainActivity.this.linkColor);
        }

        @Override
        public void onClick(@NonNull View widget) {
            startActivity(new Intent(LeasingMainActivity.this, PrivacyAgreementActivity.class));
        }
    }
}
