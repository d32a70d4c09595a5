/*
 * Hosts one Weex page inside an Android activity, configured by "x-" parameters read from a page
 * context taken from ContextPool. onCreate gets the launch bundle and context, from Engine when
 * the activity is being recreated and from the intent otherwise. It applies window options from
 * those parameters, shows a loading placeholder, and renders the bundle URL once the Weex engine
 * reports it is initialized, retrying every second until then. Weex render callbacks end the
 * loading state, and lifecycle, back, permission and result events are forwarded to the current
 * WXSDKInstance. releaseResources tears everything down from onStop when finishing or from
 * onDestroy, and a configuration change reloads the page.
 */
package tech.belnevex.core;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.customview.IMADPCustomViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.glide.DataCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.interfaces.ActivityCallbacks;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.splash.CustomSplashUtil;
import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.AndroidBug5497Workaround;
import tech.belnevex.core.utils.DensityUtils;
import tech.belnevex.core.utils.KeyboardUtils;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberParser;
import tech.belnevex.core.utils.StringUtils;
import tech.belnevex.core.weexsupport.utils.PlaceholderImageHelper;

/**
 * Acts as the render listener and nested-instance interceptor for each WXSDKInstance it creates,
 * and as the DataCallback and ActivityCallbacks target that other code uses to swap the
 * placeholder tag or trigger a reload.
 */
public class WeexActivity extends AppCompatActivity implements Handler.Callback, IWXRenderListener, WXSDKInstance.NestedInstanceInterceptor, DataCallback, ActivityCallbacks {
    /**
     * True from creation and from each reload until onRenderSuccess or onException; the
     * placeholder loaders check it so an image that arrives after rendering finished is not drawn
     * over the page.
     */
    private boolean pageLoading = true;
    private ViewGroup contentLayout;
    private WXSDKInstance weexInstance;
    private Bundle launchBundle;
    private ContextPool.MADContext madContext;
    private Uri bundleUri;
    private TaskScheduler taskRunner;
    /**
     * Identity tag put on the placeholder ImageView when it is first created;
     * removePlaceHolderComponent finds the view by searching the content root for this exact
     * object, and onResult can replace it.
     */
    private Object placeholderTag = new Object();
    private ImageView placeholderImageView;
    private HttpRequestTask imageRequestTask;
    private RightBar rightBar;
    /**
     * False while a placeholder or custom loading view is showing, true once it is removed;
     * onBackPressed ignores back presses while it is false if x-loadingCanBack is "no".
     */
    private boolean loadingDone = true;
    /**
     * Weak handle to this activity, passed to keyboard helpers, the custom loading template, the
     * splash callback and the async image callbacks instead of the activity itself.
     */
    private WeakReference<WeexActivity> activityRef = new WeakReference<>(this);
    /**
     * Registered on the application context in onCreate and unregistered once in releaseResources.
     * On a configuration-changed broadcast it clears mIsRecycle so this page's context is not
     * removed from ContextPool, and stores the launch bundle in Engine, which the recreation
     * branch of onCreate reads back when savedInstanceState is present.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                MADPLogger.e("WeexActivity 监听系统字体改变");
                mIsRecycle = false;
                Engine.setBundle(launchBundle);
            }
        }
    };
    /**
     * When true, releaseResources removes this activity's entry from ContextPool; the broadcast
     * receiver sets it false to keep the entry for a recreated activity.
     */
    private boolean mIsRecycle = true;
    /**
     * Guards unregistering the receiver and clearing the Engine bundle so that step runs once,
     * since releaseResources can be reached from both onStop and onDestroy.
     */
    private boolean mIsUnRegister = false;
    /**
     * Created on the first configuration change that is handled and reused afterwards for writing
     * screen values into Weex storage.
     */
    private WXStorageModule storageModule = null;
    private GestureDetector gestureDetector;
    private SwipeListener swipeListener;

    /**
     * Every touch event is shown to the gesture detector first so the keyboard can be hidden on
     * tap or drag, then normal dispatch runs; the method returns false to its caller whatever
     * super returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return false;
    }

    /**
     * Gesture listener whose only job is to dismiss the soft keyboard when the user touches or
     * drags vertically anywhere on the page.
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (KeyboardUtils.isKeyboardVisible(activityRef.get())){
                KeyboardUtils.hideKeyboard(e, activityRef.get());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1.getY() - e2.getY() > 0) {
                MADPLogger.i("GestureDetector::onScroll::上滑");
                if (KeyboardUtils.isKeyboardVisible(activityRef.get())){
                    KeyboardUtils.hideKeyboard(activityRef.get());
                }
                return true;
            } else if (e2.getY() - e1.getY() > 0) {
                MADPLogger.i("GestureDetector::onScroll::下滑");
                if (KeyboardUtils.isKeyboardVisible(activityRef.get())){
                    KeyboardUtils.hideKeyboard(activityRef.get());
                }
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    public void finish() {
        MADPLogger.d("WeexActivity--[onDestroy]--activity:" + this);
        super.finish();
    }

    /**
     * Uses the application context so the receiver outlives any single activity context;
     * releaseResources unregisters it from that same context.
     */
    public void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        getApplicationContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != weexInstance) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if ("no".equals(madContext.getParam("x-loadingCanBack"))) {
            if (!loadingDone) {
                return;
            }
        }
        if (null != weexInstance && !weexInstance.onBackPressed()) {
            madContext.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!"no".equals(madContext.getParam("x-ConfigurationChanged"))) {
            MADPLogger.d("WeexActivity--[onConfigurationChanged]--newConfig.screenHeightDp:" + newConfig.screenHeightDp +
                    ", newConfig.screenWidthDp" + newConfig.screenWidthDp);
            if (storageModule == null) {
                storageModule = new WXStorageModule();
            }
            storageModule.setItem("CurrentScreenWidth", String.valueOf(DensityUtils.dpToPx(this, newConfig.screenWidthDp)), null);
            // Written on every handled configuration change, regardless of what the page is.
            storageModule.setItem("IsTabPage", "yes", null);

            MADPLogger.d("screenInfo", "width = " + DensityUtils.dpToPx(this, newConfig.screenWidthDp));
            MADPLogger.d("screenInfo", "height = " + DensityUtils.dpToPx(this, newConfig.screenHeightDp));

            // reload shows the placeholder again and renderBundle destroys the old Weex instance
            // before creating a new one for the new size.
            reload();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskRunner = new TaskScheduler();
        // Recreation path: both a bundle left in Engine by the configuration receiver and a saved
        // state are required, and the context is looked up by that bundle; Engine is then cleared
        // so later launches fall back to the intent extras.
        if (Engine.getBundle() != null && null != savedInstanceState) {
            MADPLogger.d("WeexActivity Engine.getBundle is not null");
            launchBundle = Engine.getBundle();
            this.madContext = ContextPool.sharedPool().get(launchBundle);
            Engine.setBundle(null);
        } else {
            MADPLogger.d("WeexActivity Engine.getBundle is null");
            launchBundle = getIntent().getExtras();
            // Fresh launch: extras come from the intent and the context is looked up by this
            // activity.
            this.madContext = ContextPool.sharedPool().get(this);
        }
        // The intent's data URI is only a fallback; a non-null context path replaces it just
        // below.
        this.bundleUri = getIntent().getData();
        // Without a page context nothing can be configured, so the activity closes itself before
        // any view or listener is set up.
        if (null == madContext) {
            MADPLogger.d("WeexActivity--[onCreate]--无法载入该功能:[ctx=null,path=" + launchBundle.getString("__Path") + " ,name=" + launchBundle.getString("__Name"));
            finish();
            return;
        }
        String bundle = madContext.getPath();
        MADPLogger.i(WeexActivity.class.getSimpleName(), "bundleUrl==" + bundle);
        if (bundle != null) {
            bundleUri = Uri.parse(bundle);
        }
        // Reached when neither the context path nor the intent data gave a URI, so there is
        // nothing to render.
        if (null == bundleUri) {
            MADPLogger.d("WeexActivity--[onCreate]--无法载入该功能:[mUri=null,path=" + launchBundle.getString("__Path") + " ,name=" + launchBundle.getString("__Name"));
            finish();
            return;
        }
        //设置窗口背景色
        setupWindowBackground();

        // Created before initSkeletonImage because the skeleton download callback sets this
        // layout's background, and before setContentView so it becomes the activity's content.
        contentLayout = new FrameLayout(this);
        initSkeletonImage();
        //禁止截屏
        applySecureFlag();
        //设置横屏
        applyHorizontalOrientation();
        //设置沉浸模式
        setupImmersionBar();
        //设置亮度最大值
        applyScreenBrightness();
        // The Weex views are added into contentLayout later by renderBundle and onViewCreated.
        setContentView(contentLayout);
        //添加默认占位图
        showPlaceholderImage();
        // The right bar is added to the content root after the placeholder, so it is drawn above
        // it; onRenderSuccess removes it again.
        initRightBar();
        applyGrayscale();

        // initSplash runs twice: first with no instance, then after loading starts. If the Weex
        // engine was already initialized, loadBundleWhenReady created weexInstance synchronously
        // and the second call passes it; if not, the render is deferred, weexInstance is still
        // null and the second call also takes the no-instance path.
        initSplash(null);
        loadBundleWhenReady(bundleUri.toString());
        initSplash(weexInstance);
        Countly.onCreate(this);
        MADPLogger.d("Magician--[onCreate]--activity:" + this);
        // When x-fixedHeight is "yes", the workaround helper is attached to this activity with a
        // value of 0.
        if ("yes".equals(madContext.getParam("x-fixedHeight"))){
            AndroidBug5497Workaround.assistActivity(this, 0);
        }
        registerBroadcastReceiver();

        // The gesture detector is created last; dispatchTouchEvent relies on it for every touch.
        swipeListener = new SwipeListener();
        gestureDetector = new GestureDetector(this, swipeListener);
    }


    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        MADPLogger.d(WeexActivity.class.getSimpleName(), "Nested Instance created.");
    }

    //销毁weex实例，重置nativeInstance为空,并且移除contentLayout weex view
    @Override
    protected void onDestroy() {
        MADPLogger.d("WeexActivity--[onDestroy]--activity:" + this + " ,isDestroyed：" + isDestroyed());
        super.onDestroy();
        if (isDestroyed()) {
            releaseResources();
        }
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        pageLoading = false;
        if (MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate().LoadingEnd(activityRef.get(), madContext, "weex", false, msg);
            loadingDone = true;
        } else {
            removePlaceHolderComponent();
        }
        MADPLogger.d("WARenderListener", "onException errCode:" + errCode + " Render ERROR:" + msg);
        // Only this exact error message leads to a dialog; any other error is just logged.
        if ("通讯异常,证书不合法".equals(msg)) {
            if (AppManagerDelegate.getInstance().currentActivity() != null) {
                // The dialog is built on whichever activity is currently in front, as reported by
                // AppManagerDelegate, and nothing is shown if there is none.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        AppManagerDelegate.getInstance().currentActivity(), R.style.ErrorDialogTheme);
                builder.setTitle("错误");
                builder.setMessage(msg);
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManagerDelegate.getInstance().exitApp();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // With both cancel paths disabled, the only way out of the dialog is its single
                // button, which exits the whole app.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // Window attributes are changed after show() so they apply to the created dialog
                // window; on a 1080-pixel-wide display the width becomes (int) (1080 * 0.85) = 918
                // pixels, with height following content.
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();  //获取对话框当前的参数值

                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度自适应内容
                layoutParams.width = (int) (display.getWidth() * 0.85);    //宽度设置为屏幕的0.85
                window.setAttributes(layoutParams);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode){
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MADPLogger.d("WeexActivity::onMultiWindowModeChanged::isInMultiWindowMode-->"+isInMultiWindowMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 键盘隐藏
        if (KeyboardUtils.isKeyboardVisible(activityRef.get())) {
            KeyboardUtils.hideKeyboard(activityRef.get());
        }

        if (null != weexInstance) {
            weexInstance.onActivityPause();
        }
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        MADPLogger.d("WARenderListener", "onRefreshSuccess");
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        MADPLogger.d("WARenderListener", "onRenderSuccess");
        pageLoading = false;
        if (MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate().LoadingEnd(activityRef.get(), madContext, "weex", true, "");
            loadingDone = true;
        } else {
            removePlaceHolderComponent();
        }
        removeRightButtonComponent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (null != weexInstance) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    //获取焦点的时候，恢复焦点前状态
    @Override
    protected void onResume() {
        super.onResume();
        if (null != weexInstance) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MADPLogger.d("Magician--[onStart]--activity:" + this);
        if (madContext != null) {
            MADPLogger.d("Magician--[onStart]--ctx:" + madContext);
            if (!TextUtils.isEmpty(madContext.getParam("x-funcName")) && !TextUtils.isEmpty(madContext.getParam("x-funcType"))) {
                MADPLogger.d("Magician--[onStart]--x-funcName:" + madContext.getParam("x-funcName") + " ,x-funcType:" + madContext.getParam("x-funcType"));
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStart(this, WeexActivity.class.getSimpleName(), madContext.getParam("x-funcName"), madContext.getParam("x-funcType"));
                } else {
                    MADPLogger.d("Magician--[onStart]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }
    }

    @Override
    protected void onStop() {
        MADPLogger.d("Magician--[onStop]--activity:" + this + " ,isFinishing :" + isFinishing());
        if (madContext != null) {
            MADPLogger.d("Magician--[onStop]--ctx:" + madContext);
            if (!TextUtils.isEmpty(madContext.getParam("x-funcName")) && !TextUtils.isEmpty(madContext.getParam("x-funcType"))) {
                MADPLogger.d("Magician--[onStop]--x-funcName:" + madContext.getParam("x-funcName") + " ,x-funcType:" + madContext.getParam("x-funcType"));
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStop(WeexActivity.class.getSimpleName(), madContext.getParam("x-funcName"), madContext.getParam("x-funcType"));
                } else {
                    MADPLogger.d("Magician--[onStop]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }
        super.onStop();
        // After the Weex instance is stopped, a finishing activity releases everything here rather
        // than waiting for onDestroy, which then mostly finds fields already cleared.
        if (null != weexInstance) {
            weexInstance.onActivityStop();
        }
        if (isFinishing()) {
            releaseResources();
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        MADPLogger.d("WeexActivity::onTopResumedActivityChanged::isTopResumedActivity-->"+isTopResumedActivity);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        MADPLogger.d("into--[onViewCreated]");
        if (view.getParent() == null) {
            contentLayout.addView(view);
        }
        contentLayout.requestLayout();
        MADPLogger.d("WARenderListener", "onViewCreated");
    }

    @Override
    public void reload() {
        if (bundleUri != null) {
            pageLoading = true;
            showPlaceholderImage();
            loadBundleWhenReady(bundleUri.toString());
        }
    }

    /**
     * 1. 释放过程确认释放点
     * 2. 释放前校验是否已经释放
     */
    private void releaseResources() {
        // Each step checks its field first and nulls it afterwards, so running this from both
        // onStop and onDestroy is harmless.
        MADPLogger.d("WeexActivity--[releaseResouces]--activity:" + this);
        //清理引用
        if (mIsRecycle) {
            ContextPool.sharedPool().remove(this);
        }

        // The placeholder image download is cancelled if still running, so its callback does not
        // touch this activity after release.
        if (null != imageRequestTask) {
            if (imageRequestTask.getStatus() != AsyncTask.Status.FINISHED) {
                imageRequestTask.cancel(true);
            }
            imageRequestTask = null;
        }
        if (null != taskRunner) {
            // Passing null removes every pending callback, including the one-second retry
            // scheduled by loadBundleWhenReady, so no render starts after release.
            taskRunner.removeCallbacksAndMessages(null);
        }
        if (null != contentLayout) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        if (null != weexInstance) {
            // The render listener and interceptor are detached before destroy so the dying
            // instance cannot call back into this activity.
            weexInstance.onActivityDestroy();
            weexInstance.registerRenderListener(null);
            weexInstance.setNestedInstanceInterceptor(null);
            weexInstance.destroy();
            weexInstance = null;
        }
        if (null != madContext) {
            // Clearing the context's activity field drops the context's link back to this activity
            // before the context reference itself is dropped.
            if (madContext.mActivity != null) {
                madContext.mActivity = null;
            }
            madContext = null;
        }
        if (!mIsUnRegister) {
            MADPLogger.d("WeexActivity unregisterReceiver ");
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is caught and logged so the rest of release still runs.
            try {
                getApplicationContext().unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                MADPLogger.e("WeexActivity--[releaseResouces]--unregisterReceiver:" + StringUtils.safeText(e.getMessage()));
            }
            Engine.setBundle(null);
            mIsUnRegister = true;
        }
    }

    private void setupWindowBackground() {
        // Gray is set first, then replaced on every branch. The pattern accepts only "#" plus 6 or
        // 8 hex digits: "#FF8800" and "#80FF8800" are parsed, while "#F80" or "red" fall back to
        // the default background color.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        MADPLogger.d("WeexActivity--[onCreate]--x-backgroundColor:" + madContext.getParam("x-backgroundColor"));
        if (!TextUtils.isEmpty(madContext.getParam("x-backgroundColor"))) {
            String backgroundColorString = madContext.getParam("x-backgroundColor");
            if (Pattern.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$", backgroundColorString)) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundColorString)));
            } else {
                MADPLogger.d("WeexActivity--[onCreate]--x-backgroundColor[" + backgroundColorString + "] format mismatch");
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
            }
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
        }
    }

    /**
     * A custom loading template, if registered, replaces all placeholder handling. Otherwise the
     * placeholder view is added and its image comes from the first source that applies: a drawable
     * named by x-placeholderImageResourceName, then an asset file from x-placeholderImageName,
     * then a download from x-placeholderLogo or x-placeholderImage.
     */
    private void showPlaceholderImage() {
        if (MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate().LoadingStart(activityRef.get(), madContext, "weex");
            loadingDone = false;
        } else {
            addPlaceHolderComponent();
            if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageResourceName"))) {
                MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:start process drawable placeholderImageResourceName,pageloading:" + pageLoading);
                // getIdentifier returns 0 when no drawable has that name.
                int drawableId = getResources().getIdentifier(madContext.getParam("x-placeholderImageResourceName"), "drawable", getBaseContext().getPackageName());
                if (drawableId != 0) {
                    PlaceholderImageHelper.applyPlaceholderResource(this, placeholderImageView, madContext.getParam("x-placeholderImageWidth"), madContext.getParam("x-placeholderImageHeight"), madContext.getParam("x-placeholderImageScaleType"), drawableId);
                    return;
                }
            }
            // an unknown drawable resource name falls through to the other placeholder sources
            if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageName"))) {
                try {
                    InputStream inputStream = getResources().getAssets().open(madContext.getParam("x-placeholderImageName"));
                    // The asset is read in a single call into a buffer sized by available().
                    int length = inputStream.available();
                    byte[] buffer = new byte[length];
                    inputStream.read(buffer);
                    inputStream.close();
                    MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:start process assets placeHolderImage,pageloading:" + pageLoading);
                    // If rendering already finished while the asset was read, the image is not
                    // applied.
                    if (pageLoading) {
                        PlaceholderImageHelper.applyPlaceholderBytes(this, placeholderImageView, buffer, madContext.getParam("x-placeholderImageName"), madContext.getParam("x-placeholderImageWidth"), madContext.getParam("x-placeholderImageHeight"),
                                madContext.getParam("x-placeholderLogoBottomMarginDP"), madContext.getParam("x-placeholderIsLogo"), madContext.getParam("x-placeholderLogoWidthDP"), madContext.getParam("x-placeholderLogologoHeighDP"));
                    }
                } catch (FileNotFoundException fileNotFound) {
                    MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + fileNotFound.getMessage());
                } catch (Exception ex) {
                    MADPLogger.d("WeexActivity--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + ex.getMessage());
                }
            } else if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImage")) || !TextUtils.isEmpty(madContext.getParam("x-placeholderLogo"))) {
                MADPLogger.d("WeexActivity--[onCreate]--x-placeholderImage:" + madContext.getParam("x-placeholderImage"));
                String mappedUrl = null;
                // The logo URL is used only when x-placeholderLogo is non-empty and
                // x-placeholderIsLogo is exactly "true"; any other value, including "yes", uses
                // x-placeholderImage.
                if (!TextUtils.isEmpty(madContext.getParam("x-placeholderLogo")) && "true".equals(madContext.getParam("x-placeholderIsLogo"))) {
                    mappedUrl = madContext.getMappedUrl(madContext.getParam("x-placeholderLogo"));
                } else {
                    mappedUrl = madContext.getMappedUrl(madContext.getParam("x-placeholderImage"));
                }
                MADPLogger.d("WeexActivity--[onCreate]--x-placeholderImage:getMappedUrl:" + mappedUrl);
                if (!TextUtils.isEmpty(mappedUrl)) {
                    // The task is kept so releaseResources can cancel it if the activity goes away
                    // first.
                    imageRequestTask = CSIIHttpUtils.getInstance().requestGetByte(mappedUrl, new HttpResultCallback() {

                        @Override
                        public void onException(int errorCode, Throwable ex) {
                            MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + errorCode + ",msg:" + ex.getMessage());
                        }

                        @Override
                        public void onResponse(Object response) {
                            if (null != response) {
                                byte[] data = (byte[]) response;
                                if (data.length >= 0) {
                                    // A null context means releaseResources already ran, so the
                                    // downloaded bytes are ignored.
                                    if (null != madContext) {
                                        System.out.println("response = [" + response + "] length:" + data.length);
                                        MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:[200]");
                                        // If the page rendered before the download finished, the
                                        // image is not applied.
                                        if (pageLoading) {
                                            String imagePath = "";
                                            // The same logo-or-image choice is made again to pass
                                            // the matching path along with the bytes.
                                            if (!TextUtils.isEmpty(madContext.getParam("x-placeholderLogo")) && "true".equals(madContext.getParam("x-placeholderIsLogo"))){
                                                imagePath = madContext.getParam("x-placeholderLogo");
                                            }else {
                                                imagePath = madContext.getParam("x-placeholderImage");
                                            }
                                            PlaceholderImageHelper.applyPlaceholderBytes(activityRef.get(), placeholderImageView, data, imagePath, madContext.getParam("x-placeholderImageWidth"), madContext.getParam("x-placeholderImageHeight")
                                                    , madContext.getParam("x-placeholderLogoBottomMarginDP"), madContext.getParam("x-placeholderIsLogo"), madContext.getParam("x-placeholderLogoWidthDP"), madContext.getParam("x-placeholderLogologoHeighDP"));
                                            MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");

                                        } else {
                                            MADPLogger.d("WeexActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
                                        }
                                    }
                                }

                            }
                        }
                    });
                }
            }
        }
    }

    private void initSkeletonImage() {
        if (!TextUtils.isEmpty(madContext.getParam("x-skeletonImage"))) {
            String skeletonImage = madContext.getParam("x-skeletonImage");
            MADPLogger.d("WeexActivity--[onCreate]--x-skeletonImage:" + skeletonImage);
            String imgUrl = null;
            if (skeletonImage.indexOf("/") > -1) {
                imgUrl = madContext.getMappedUrl(skeletonImage);
                MADPLogger.d("WeexActivity--[onCreate]--x-skeletonImage : imgUrl=" + imgUrl);
            } else {
                try {
                    String name;
                    if (skeletonImage.indexOf(".") > 0) {
                        name = skeletonImage.substring(0, skeletonImage.indexOf("."));
                    } else {
                        name = skeletonImage;
                    }
                    imgUrl = "android.resource://" + getPackageName() + "/drawable/" + name;
                } catch (Exception e) {
                    MADPLogger.d("WeexActivity--[onCreate]--skeletonImageName::read assets file fail, ex :" + e.getMessage());
                }
            }
            // The bitmap is kept out of the disk cache but may use the memory cache, and when
            // ready it becomes the background of contentLayout, behind the Weex views.
            Glide.with(this).asBitmap().load(imgUrl)
                    .apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                            MADPLogger.d("WeexActivity--[onCreate]--skeletonImage download complete from:" + skeletonImage);
                            contentLayout.setBackground(new BitmapDrawable(bmp));
                        }
                    });
        }
    }

    private void initRightBar() {
        // Added straight to the window's content root, above the page, and only when x-rightButton
        // is "yes"; onRenderSuccess removes it.
        if ("yes".equals(madContext.getParam("x-rightButton"))) {
            ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rightBar = new RightBar(this);
            // In fullscreen mode the bar is pushed down by the status bar height so it does not
            // sit under the transparent status bar.
            if ("yes".equals(madContext.getParam("x-fullscreen"))) {
                int statusBarHeight = rightBar.getStatusBarHeight(this);
                MADPLogger.d("statusBarHeight = " + statusBarHeight);
                params.topMargin = statusBarHeight;
            }
            // A registered custom template fills the close container itself; in that case none of
            // the x- resource parameters below are read and no click listener is set here.
            IMADPCustomViewTemplate customViewTemplate = MADPCustomViewManager.getInstance().getCustomViewTemplate();
            //自定义关闭按钮流程
            if (customViewTemplate != null) {
                MADPLogger.d("执行应用层自定义关闭按钮流程");
                rightBar.clearCloseViewContainer();
                customViewTemplate.customCloseContainerChildView(this, madContext, rightBar.getCloseViewContainer());
                rightBar.setProgressBarVisibility(false);
                rootView.addView(rightBar, params);
            } else {
                if (!TextUtils.isEmpty(madContext.getParam("x-rightButtonBackgroundResourceName"))) {
                    // The background drawable is looked up by name; the resulting id is passed to
                    // the bar as is.
                    int drawableId = getResources().getIdentifier(madContext.getParam("x-rightButtonBackgroundResourceName"), "drawable", getBaseContext().getPackageName());
                    rightBar.setRightBackground(drawableId);
                }
                if (!TextUtils.isEmpty(madContext.getParam("x-closeImageBackgroundResourceName"))) {
                    MADPLogger.d("x-closeImageBackgroundResourceName " + madContext.getParam("x-closeImageBackgroundResourceName"));
                    // A close image value containing "/" is mapped to a URL and loaded by Glide;
                    // otherwise it is a drawable name, and with no value the built-in "mad_close"
                    // drawable is used.
                    if (madContext.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {
                        String mappedUrl = madContext.getMappedUrl(madContext.getParam("x-closeImageBackgroundResourceName"));
                        MADPLogger.d("x-closeImageBackgroundResourceName " + mappedUrl);
                        Glide.with(this).load(mappedUrl)
                                .apply(RequestOptions.skipMemoryCacheOf(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(rightBar.getCloseImageView());
                    } else {
                        int drawableId = getResources().getIdentifier(madContext.getParam("x-closeImageBackgroundResourceName"), "drawable", getBaseContext().getPackageName());
                        rightBar.setCloseImage(drawableId);
                    }
                } else {
                    int drawableId = getResources().getIdentifier("mad_close", "drawable", getBaseContext().getPackageName());
                    rightBar.setCloseImage(drawableId);
                }

                // Tapping the bar's item finishes the activity directly, unlike back, which goes
                // through the page context's finish.
                rightBar.setRightItemClickListener(new RightBar.RightItemClickListener() {
                    @Override
                    public void onRightItemClick() {
                        finish();
                    }
                });
                rightBar.setProgressBarVisibility(false);
                rootView.addView(rightBar, params);
            }
        }
    }

    private void setupImmersionBar() {
        // Every system bar option is set on one builder and applied together by init() at the end.
        ImmersionBar immersionBar = ImmersionBar.with(this);
        //设置系统栏的颜色
        if ("yes".equals(madContext.getParam("x-navigationBarEnable"))) {
            immersionBar.navigationBarEnable(true);
            immersionBar.navigationBarColor(madContext.getParam("x-navigationBarColor"));
            // 0.0f is passed as the fallback value for a missing or unparseable alpha.
            float navigationBarAlpha = NumberParser.parseFloatOr(madContext.getParam("x-navigationBarAlpha"), 0.0f);
            immersionBar.navigationBarAlpha(navigationBarAlpha);
        } else {
            immersionBar.navigationBarEnable(false);
        }
        immersionBar.keyboardEnable(true);
        // Fullscreen makes the status bar transparent and lets content draw under it; otherwise
        // the status bar is white and content is laid out below it.
        if ("yes".equals(madContext.getParam("x-fullscreen"))) {
            immersionBar.transparentStatusBar();
            immersionBar.fitsSystemWindows(false);
        } else {
            immersionBar.statusBarColor("#ffffff");
            immersionBar.fitsSystemWindows(true);
        }
        // Status bar icons are dark unless x-statusBarDarkFont is exactly "no"; a missing value
        // gives dark icons, which suit the white status bar used outside fullscreen.
        if ("no".equals(madContext.getParam("x-statusBarDarkFont"))) {
            immersionBar.flymeOSStatusBarFontColor("#ffffff");
            immersionBar.statusBarDarkFont(false, 0.2f);
        } else {
            immersionBar.flymeOSStatusBarFontColor("#000000");
            immersionBar.statusBarDarkFont(true, 0.2f);
        }
        immersionBar.init();
    }

    private void applySecureFlag() {
        // Either the page parameter or a value from the context's secure storage can turn on
        // FLAG_SECURE, which keeps the window out of screenshots and screen recording.
        if ("yes".equals(madContext.getParam("x-secure")) || "yes".equals(madContext.secureGetString("client-secure"))) {
            MADPLogger.d("client-secure "+madContext.secureGetString("client-secure"));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void applyHorizontalOrientation() {
        // Landscape is requested only if it is not already the requested orientation.
        if ("yes".equals(madContext.getParam("x-horizontalScreen"))
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void applyScreenBrightness() {
        // A brightness of 1 is the top of the 0-to-1 range and overrides the system setting for
        // this window only.
        if ("yes".equals(madContext.getParam("x-bright"))) {
            WindowManager.LayoutParams params = getWindow().getAttributes();    //获取当前的界面参数。
            params.screenBrightness = 1;    //参数范围为 0 到 1
            getWindow().setAttributes(params);         //更新界面参数
        }
    }

    private void applyGrayscale() {
        // Saturation 0 turns every color to gray, and drawing the whole decor view through a
        // hardware layer with this paint applies the filter to everything in the window.
        if ("yes".equals(madContext.getParam("x-grayScreen"))) {
            Paint grayPaint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            /// 获取当前界面布局
            View rootView = getWindow().getDecorView();
            rootView.setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
        }
    }

    private void initSplash(WXSDKInstance wxSDKInstance) {
        // Runs only with x-splash "yes" and a registered splash callback; the image URL is mapped
        // through the context, while the seconds and stage URL are passed as given.
        if ("yes".equals(madContext.getParam("x-splash"))) {
            String seconds = madContext.getParam("x-splashSeconds");
            String imgUrl = madContext.getMappedUrl(madContext.getParam("x-splashImgUrl"));
            String stageUrl = madContext.getParam("x-splashStageUrl");
            MADPLogger.d("WeexActivity::initSplash::seconds:" + seconds);
            MADPLogger.d("WeexActivity::initSplash::imgUrl:" + imgUrl);
            MADPLogger.d("WeexActivity::initSplash::stageUrl:" + stageUrl);
            if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
                if (wxSDKInstance == null) {
                    CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activityRef.get(), seconds, imgUrl, stageUrl);
                } else {
                    CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activityRef.get(), wxSDKInstance, seconds, imgUrl, stageUrl);
                }
            }
        }
    }

    /**
     * Each call adds a new RenderContainer to contentLayout and replaces the previous instance
     * after destroying it. The splash hook sees the new instance first, and all listeners are
     * registered before renderByUrl so render callbacks reach this activity; rendering itself is
     * asynchronous.
     */
    private void renderBundle(String bundlePath) {
        if (null != weexInstance) {
            weexInstance.destroy();
        }
        RenderContainer renderContainer = new RenderContainer(this);
        contentLayout.addView(renderContainer);
        weexInstance = new WXSDKInstance(this);
        if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
            CustomSplashUtil.getInstance().getSplashCallBack().renderBegin(weexInstance);
        }
        weexInstance.setRenderContainer(renderContainer);
        weexInstance.registerRenderListener(this);
        weexInstance.setNestedInstanceInterceptor(this);
        weexInstance.setBundleUrl(bundlePath);
        weexInstance.setTrackComponent(true);
        weexInstance.onActivityCreate();
        // The page is registered under this class's simple name, with the bundle path as URL and
        // no options or initial data.
        weexInstance.renderByUrl(WeexActivity.class.getSimpleName(), bundlePath, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * The ImageView is created once and reused across reloads; it is added to the window's content
     * root, so it covers the Weex content in contentLayout until removed.
     */
    private void addPlaceHolderComponent() {
        if (null == placeholderImageView) {
            placeholderImageView = new ImageView(activityRef.get());
            placeholderImageView.setTag(placeholderTag);
        }
        ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // A reload before the first render removed it finds it still there.
        if (placeholderImageView.getParent() == null) {
            rootView.addView(placeholderImageView);
        }
        loadingDone = false;
    }

    private void removePlaceHolderComponent() {
        // The view is located by the current placeholderTag; only if a view with that tag is found
        // is the placeholder removed, and loadingDone becomes true either way.
        ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        View view = rootView.findViewWithTag(placeholderTag);
        if (view != null) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            rootView.removeView(placeholderImageView);
        }
        loadingDone = true;
    }

    private void removeRightButtonComponent() {
        // Called after a successful render; a bar that was never created is skipped.
        ViewGroup rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (null != rightBar) {
            MADPLogger.d("removeRightButtonComponent:执行删除rightBar");
            rootView.removeView(rightBar);
        }
    }

    /**
     * Polls once per second until the Weex engine is initialized, with no retry limit; if the
     * engine is ready 2.5 s after the first check, the render starts on the third retry, about 3 s
     * in. releaseResources cancels any pending retry.
     */
    private void loadBundleWhenReady(final String bundlePath) {
        if (!WXSDKEngine.isInitialized()) {
            //引擎初始化需要时间，需要延时
            MADPLogger.d(WeexActivity.class.getSimpleName(), "loadWXfromService() wait WXSDKEngine init complete...");
            taskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBundleWhenReady(bundlePath);
                }
            }, 1000);
        } else {
            renderBundle(bundlePath);
        }
    }

    @Override
    public void onResult(Object result) {
        placeholderTag = result;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
