/*
 * Sets up the app's Engine runtime and its Weex extensions at application start. init configures
 * the engine with a registry path, an update-error dialog, a shared loading-view template and the
 * environment, and then calls ProtectorUtil.isEnvironmentUnsafe. Weex components and modules are
 * registered inside the callback passed to Engine.initEnvironment, not called directly. The
 * loading template keeps one CustomLottieView in an instance field between its start and end
 * callbacks, so at most one overlay is held at a time. Access goes through a lazily created
 * singleton.
 */
package com.jallenia.customera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.jallenia.customera.component.LoadComponent;
import com.jallenia.customera.component.PwdEditDialogComponent;
import com.jallenia.customera.component.PwdEditViewComponent;
import com.jallenia.customera.component.WXChartDoubleLineComponent;
import com.jallenia.customera.component.WXDocumentComponent;
import com.jallenia.customera.component.lockpattern.WXLockPatternComponent;
import com.jallenia.customera.component.wxswitch.WXSliderSwitch;
import com.jallenia.customera.http.httpUtils.NetWorkOkHttpAdapter;
import com.jallenia.customera.moudle.FaceWebModule;
import com.jallenia.customera.moudle.FingerprintModule;
import com.jallenia.customera.moudle.IdCardModule;
import com.jallenia.customera.moudle.LoggerModule;
import com.jallenia.customera.moudle.PaymentModule;
import com.jallenia.customera.moudle.PermissionModule;
import com.jallenia.customera.moudle.ScreenShotMoudle;
import com.jallenia.customera.moudle.ScreenshotsStatusModule;
import com.jallenia.customera.moudle.ShareAuthModule;
import com.jallenia.customera.moudle.VersionUpdateModule;
import com.jallenia.customera.moudle.WXCallPhoneModule;
import com.jallenia.customera.moudle.WXCameraModule;
import com.jallenia.customera.moudle.WXContactsModule;
import com.jallenia.customera.moudle.WXDeviceInfoModule;
import com.jallenia.customera.moudle.WXNaviDownloadModule;
import com.jallenia.customera.moudle.WXQRModule;
import com.jallenia.customera.moudle.WXSystemShareModule;
import com.jallenia.customera.utils.ProtectorUtil;
import com.jallenia.customera.widget.CustomLottieView;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;
import tech.belnevex.core.customview.CustomLoadingViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.utils.EnvironmentConfig;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;

import worker.Event;

public class ThirdPartyManage {
    private static final String TAG = "ThirdPartyManage";
    /**
     * Volatile so that the double-checked lock in getInstance does not hand another thread a
     * reference to a partly constructed object.
     */
    private static volatile ThirdPartyManage instance = null;
    CustomLottieView mCustomLottieView = null; // 自定义加载模块UI

    public static ThirdPartyManage getInstance() {
        // The first check skips locking once the instance exists; the second check inside the lock
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ThirdPartyManage.class) {
                if (instance == null) {
                    instance = new ThirdPartyManage();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        // Engine setup completes its calls before the environment check runs.
        initEngine(application);
        ProtectorUtil.isEnvironmentUnsafe(application.getApplicationContext());

    }

    private void initEngine(Application application) {
        // The registry path, error listener and loading template are all set before
        // initEnvironment is called last.
        Engine.setRegistryPath("registry.dat");
        setUpdateErrorListener(application);
        initLoadingTemplate();
        initEnvironment(application);

    }

    private void setUpdateErrorListener(Application application) {
        // The application is captured so the dialog can size itself from application display
        // metrics while being built on whichever activity the engine passes in.
        Engine.initUpdateErrorListener((activity, event) -> showNetworkErrorDialog(application, activity, event));
    }

    private static void showNetworkErrorDialog(Application application, Activity activity, Event event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.dialog_style);
        builder.setTitle("错误");
        builder.setMessage("网络异常,请检查您的网络设置");
        builder.setPositiveButton("重试", (dialogInterface, i) -> onRetryClick(event, dialogInterface, i));
        builder.setNegativeButton("退出", (dialogInterface, i) -> onExitClick(dialogInterface, i));

        AlertDialog dialog = builder.create();
        // Neither the back button nor an outside tap closes the dialog, so the user must pick
        // retry or exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        int screenWidth = application.getResources().getDisplayMetrics().widthPixels;
        // Width is 80% of the screen width, truncated by the int cast: 1080 px gives 864 px, and
        // 1081 px gives 864.8, cast to 864.
        params.width = (int) (screenWidth * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.show();
    }

    private static void onRetryClick(Event event, DialogInterface dialogInterface, int i) {
        // Reports choice 1L to the event that triggered the dialog; the AlertDialog button click
        // closes the dialog itself.
        event.updateChoice(1L);
    }

    private static void onExitClick(DialogInterface dialogInterface, int i) {
        // Exit is handed to AppManagerDelegate rather than finishing only the current activity.
        AppManagerDelegate.getInstance().exitApp();
    }

    private void initLoadingTemplate() {
        MADPCustomViewManager.getInstance().setmCustomLoadingViewTemplate(new CustomLoadingViewTemplate() {
            @Override
            public void LoadingStart(Context context, ContextPool.MADContext madContext, String module) {
                MADPLogger.e(TAG, "module : " + module + "\t mCustomLottieView :" + mCustomLottieView);
                // A view left over from an earlier start without a matching end is reused and
                // simply restarted, even if it was attached under a different context.
                if (mCustomLottieView == null) {
                    mCustomLottieView = new CustomLottieView(context);
                    // Shown over the loading page's content.
                    if (context instanceof Activity) {
                        ((Activity) context).addContentView(mCustomLottieView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
                // If the context is not an Activity, the view is created but never attached, yet
                // it is still started here and cleaned up later in LoadingEnd.
                mCustomLottieView.onStart();
            }

            @Override
            public void LoadingEnd(Context context, ContextPool.MADContext madContext, String module, boolean success, String errorHint) {
                MADPLogger.e(TAG, "module : " + module + "\t status :" + success + "\t mCustomLottieView :" + mCustomLottieView);
                // An end without a prior start finds null and does nothing.
                if (mCustomLottieView != null) {
                    mCustomLottieView.onStop();
                    mCustomLottieView.clearViews();
                    // Detaching is guarded because a view that was never attached has no ViewGroup
                    // parent.
                    if (mCustomLottieView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mCustomLottieView.getParent()).removeView(mCustomLottieView);
                    }
                    // Clearing the field makes the next LoadingStart build a fresh view bound to
                    // its own context.
                    mCustomLottieView = null;
                }
            }
        });
    }

    private void initEnvironment(Application application) {

        // Logging is turned off, the launch model is SYNC, and HTTP goes through
        // NetWorkOkHttpAdapter; the final lambda is the callback in which the Weex extensions get
        // registered.
        Engine.initEnvironment(application,
                new EnvironmentConfig.Builder().setOpenLog(false)
                        .setOpenCockroach(false).setUsePortService(true)
                        .setLaunchModel(MADConfig.LaunchModel.SYNC).setHttpProxy("")
                        .setGrayFlag(0)
                        .setCustomHttpAdapter(new NetWorkOkHttpAdapter())
                        .setNeedDeviceID(true)
                        .setNeedVerifyProcessInfo(true)
                        .build(),
                () -> registerWeexExtensions(application));
    }

    private void registerWeexExtensions(Application application) {
        // Components are registered before modules, and each group has its own try block, so a
        // failure in one group does not stop the other.
        registerComponents(application);
        registerModules(application);
    }

    private void registerComponents(Application application) {
        // A WXException from any registration skips the rest of this list and is only logged.
        try {
            WXSDKEngine.registerComponent("weex-lockview", WXLockPatternComponent.class);
            WXSDKEngine.registerComponent("password-input", PwdEditViewComponent.class);
            WXSDKEngine.registerComponent("password-dialog", PwdEditDialogComponent.class);
            WXSDKEngine.registerComponent("weex-document", WXDocumentComponent.class);
            WXSDKEngine.registerComponent("slider-switch", WXSliderSwitch.class);
            WXSDKEngine.registerComponent("double-line", WXChartDoubleLineComponent.class);
            WXSDKEngine.registerComponent("weex-loadview", LoadComponent.class);
        } catch (WXException e) {
            MADPLogger.e(TAG, "error: " + e.getMessage());
        }
    }

    private void registerModules(Application application) {
        // The string keys are the names Weex pages use to require these modules; as with
        // components, the first failure ends the remaining registrations and is logged.
        try {
            WXSDKEngine.registerModule("weex-permission", PermissionModule.class);
            WXSDKEngine.registerModule("screenshots_status", ScreenshotsStatusModule.class);
            WXSDKEngine.registerModule("qr-code", WXQRModule.class);
            WXSDKEngine.registerModule("weex-camera", WXCameraModule.class);
            WXSDKEngine.registerModule("device-info", WXDeviceInfoModule.class);
            WXSDKEngine.registerModule("callphone", WXCallPhoneModule.class);
            WXSDKEngine.registerModule("system-share", WXSystemShareModule.class);
            WXSDKEngine.registerModule("screenshot", ScreenShotMoudle.class);
            WXSDKEngine.registerModule("weex-contacts", WXContactsModule.class);
            WXSDKEngine.registerModule("nav-download", WXNaviDownloadModule.class);
            WXSDKEngine.registerModule("weex-versionupdate", VersionUpdateModule.class);
            WXSDKEngine.registerModule("weex-logger", LoggerModule.class);
            WXSDKEngine.registerModule("share_auth_module", ShareAuthModule.class);
            WXSDKEngine.registerModule("alipay", PaymentModule.class);
            WXSDKEngine.registerModule("fingerprintModule", FingerprintModule.class);
            WXSDKEngine.registerModule("WebViewModule", FaceWebModule.class);
            WXSDKEngine.registerModule("ocr", IdCardModule.class);

        } catch (WXException e) {
            MADPLogger.e(TAG, "error: " + e.getMessage());
        }
    }

}
