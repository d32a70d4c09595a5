/*
 * Hosts one web page in a MADWebView and shapes the window, placeholder, close button, progress
 * bar and splash from the "x-" parameters of a context taken from ContextPool. onCreate picks the
 * launch bundle, gets the context, applies window options, loads the "__Path" URL and layers the
 * placeholder and right bar over the web view. Web view callbacks then drive the progress bar and
 * placeholder removal, and start two checks that can show an error page with exit and retry: a
 * repeating empty-title timer and a delayed white-pixel scan. Pause and resume reach page
 * JavaScript as disappear and appear events through eventDispatcher. releaseResources tears all of
 * this down and is called from onStop when finishing and from onDestroy.
 */
package tech.belnevex.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.customview.CustomErrorPageTemplate;
import tech.belnevex.core.customview.IMADPCustomViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.glide.DataCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.interfaces.ActivityCallbacks;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.permission.Rationale;
import tech.belnevex.core.permission.RationaleListener;
import tech.belnevex.core.rightbar.RightBar;
import tech.belnevex.core.splash.CustomSplashUtil;
import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.AndroidBug5497Workaround;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberParser;
import tech.belnevex.core.webview.WebViewEventDispatchDelegate;
import tech.belnevex.core.webview.WebViewEventListener;
import tech.belnevex.core.weexsupport.utils.NumberUtils;
import tech.belnevex.core.weexsupport.utils.PlaceholderImageHelper;

public class WebActivity extends AppCompatActivity implements MADWebView.WebViewCallback, WebViewEventListener, DataCallback, ActivityCallbacks {
    private static final String TAG = "WebActivity";

    /**
     * Message code for the white-pixel result sent to handler; the repeating timer uses code 1 for
     * its empty-title check.
     */
    private static int MSG_WHITE_CHECK = 10;
    private MADWebView webView;
    private ContextPool.MADContext madContext;
    private ImageView placeholderView;
    private RightBar rightBar;
    private HttpRequestTask imageTask;
    private Bundle launchBundle;
    private WebViewEventDispatchDelegate eventDispatcher;
    private TaskScheduler taskScheduler;
    private Handler handler;
    private TimerTask timerTask;
    /**
     * Stays true until onPageFinished; placeholder images read from assets or fetched from the
     * network are applied only while it is still true, so a late download cannot cover a finished
     * page.
     */
    private boolean pageLoading = true;
    /**
     * Tag that removePlaceholderView searches the content view for; addPlaceholderView sets it on
     * the image view only when that view is first created, and onResult can replace it.
     */
    private Object placeholderTag = new Object();
    private String url;
    /**
     * Cleared by configReceiver so that releaseResources leaves this activity's context in
     * ContextPool for a recreated instance to fetch by bundle.
     */
    private boolean inPool = true;
    /**
     * Makes releaseResources unregister configReceiver and clear the Engine bundle only on its
     * first run, since it can be called from both onStop and onDestroy.
     */
    private boolean receiverUnregistered = false;
    /**
     * Handed to the splash callback, loading template and error page code instead of this.
     */
    private WeakReference<WebActivity> activityRef = new WeakReference<>(this);

    /**
     * Runs timerTask off the main thread; releaseResources cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Set to false on the first onPageFinished so timerTask is scheduled once; a TimerTask cannot
     * be scheduled a second time.
     */
    private boolean timerPending = true;
    /**
     * False while the placeholder or custom loading view is showing; onBackPressed ignores Back
     * during that time when x-loadingCanBack is "no".
     */
    private boolean loadingDone = true;


    /**
     * Picks the launch bundle, gets the context, configures the window, creates and loads the web
     * view, then adds overlays and sets up the timer and handler. Returns early with finish() when
     * ContextPool has no context, so every later step can assume madContext is non-null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskScheduler = new TaskScheduler();
        // A restore with saved state after configReceiver stored the bundle in Engine: the context
        // is looked up by that bundle instead of by this activity, and Engine is cleared so a
        // later fresh launch falls back to the intent extras.
        if (Engine.getBundle() != null && savedInstanceState != null) {
            MADPLogger.d("WebActivity Engine.getBundle is not null");
            launchBundle = Engine.getBundle();
            madContext = ContextPool.sharedPool().get(launchBundle);
            Engine.setBundle(null);
        } else {
            MADPLogger.d("WebActivity Engine.getBundle is null");
            launchBundle = getIntent().getExtras();
            madContext = ContextPool.sharedPool().get(this);
        }
        if (madContext == null) {
            MADPLogger.d("WebActivity--[onCreate]--无法载入该功能:[path="+launchBundle.getString("__Path")+" ,name="+launchBundle.getString("__Name"));
            finish();
            return;
        }

        // Window flags, orientation, system bars and background are set before setContentView; the
        // grayscale layer goes on the decor view, so it covers every view added later.
        applySecureFlag();
        applyHorizontalOrientation();
        setupImmersionBar();
        setupWindowBackground();
        initSkeletonImage();
        applyGrayscale();

        // A transparent web view lets the window background, either a color or the skeleton
        // bitmap, show through until the page draws.
        webView = new MADWebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setCallbacks(this, this);
        webView.setGeolocationEnabled(true);

        // Kept in a field so reload() and the retry button can load the same address again.
        url = launchBundle.getString("__Path");
        webView.loadUrl(url);

        // The web view must be the content before showPlaceholderImage and initRightBar, which add
        // their views to android.R.id.content on top of it.
        setContentView(webView);
        showPlaceholderImage();
        initRightBar();
        initSplash();

        //Countly
        Countly.onCreate(this);

        MADPLogger.d("Magician--[onCreate]--activity:" + this);

        AndroidBug5497Workaround.assistActivity(this, 0);
        registerConfigReceiver();

        eventDispatcher = new WebViewEventDispatchDelegate();
        eventDispatcher.setListener(this);

        // Runs on the main looper because timerTask fires on the Timer thread and the pixel scan
        // on its own thread, while showErrorPage touches views. On code 1 an empty page title
        // counts as a failed load.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                if (message.what == 1) {
                    MADPLogger.d("WebActivity::timerhandler::handleMessage");
                    if (TextUtils.isEmpty(webView.getH5Title())) {
                        showErrorPage("页面加载异常，请重试");
                    }
                }
                // A check that ends after releaseResources (madContext null) shows nothing.
                if (message.what == MSG_WHITE_CHECK && madContext != null) {
                    MADPLogger.d("WebActivity::TASH_WHITE_CHECK true");
                    showErrorPage("页面加载错误！");
                }
                return true;
            }
        });
        // Scheduled in onPageFinished to fire after 500 ms and then every 5000 ms; each tick just
        // posts message 1 to handler.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * A ColorMatrix with saturation 0 maps each color to gray; used as the paint of a hardware
     * layer on the decor view, it renders the whole window in grayscale when x-grayScreen is
     * "yes".
     */
    private void applyGrayscale() {
        if ("yes".equals(madContext.getParam("x-grayScreen"))) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    /**
     * FLAG_SECURE is set when either the page parameter x-secure or the stored client-secure value
     * is "yes".
     */
    private void applySecureFlag() {
        if ("yes".equals(madContext.getParam("x-secure")) || "yes".equals(madContext.secureGetString("client-secure"))) {
            MADPLogger.d("client-secure " + madContext.secureGetString("client-secure"));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Stops the timer, timer task and handler messages first, so no title check or white-pixel
     * runnable runs after webView is set to null below. Then it leaves the pool, cancels any
     * unfinished placeholder download, destroys the web view, detaches the context and drops
     * pending scheduler tasks.
     */
    private void releaseResources() {
        MADPLogger.d("WebActivity--[releaseResouces]--activity:" + this);
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (webView != null) {
            // Empties the title so an empty-title check still in flight sees no stale value.
            webView.setH5Title("");
        }

        // Skipped after configReceiver cleared inPool, so the context stays in the pool for the
        // recreated activity.
        if (inPool) {
            ContextPool.sharedPool().remove(this);
        }
        if (imageTask != null) {
            if (imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                imageTask.cancel(true);
            }
            imageTask = null;
        }
        if (webView != null) {
            MADPLogger.d("WebActivity--[releaseResouces]--mWebView onDestroy");
            webView.onDestroy();
            webView = null;
        }
        if (madContext != null) {
            // Clears the context's link to its activity before dropping this activity's own
            // reference to the context.
            if (madContext.mActivity != null) {
                madContext.mActivity = null;
            }
            madContext = null;
        }
        // The receiver was registered on the application context, so it stays registered past this
        // activity until it is removed here; failures only get logged.
        if (!receiverUnregistered) {
            MADPLogger.d("WeexActivity unregisterReceiver ");
            try {
                getApplicationContext().unregisterReceiver(configReceiver);
            } catch (Exception e) {
                MADPLogger.e("WebActivity--[releaseResouces]--unregisterReceiver:" + e);
            }
            Engine.setBundle(null);
            receiverUnregistered = true;
        }
        if (eventDispatcher != null) {
            eventDispatcher.destroy();
        }
        if (taskScheduler != null) {
            taskScheduler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The tag lookup confirms the placeholder is currently attached before removing it;
     * loadingDone becomes true whether or not a view was found.
     */
    private void removePlaceholderView() {
        ViewGroup content = getWindow().getDecorView().findViewById(android.R.id.content);
        View v = content.findViewWithTag(placeholderTag);
        if (v != null) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            content.removeView(placeholderView);
        }
        loadingDone = true;
    }

    /**
     * Removes the right bar from the content view when one was created.
     */
    private void removeRightBar() {
        ViewGroup content = getWindow().getDecorView().findViewById(android.R.id.content);
        if (rightBar != null) {
            MADPLogger.d("removeRightButtonComponent:执行删除rightBar");
            content.removeView(rightBar);
        }
    }

    /**
     * Requests landscape only when x-horizontalScreen is "yes" and the current request differs, so
     * no request is made when landscape is already asked for.
     */
    private void applyHorizontalOrientation() {
        if ("yes".equals(madContext.getParam("x-horizontalScreen"))) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Navigation bar color and alpha come from the parameters only when x-navigationBarEnable is
     * "yes"; an unparsable alpha becomes 0.0. With x-fullscreen "yes" the status bar is
     * transparent and content draws under it, otherwise it is white and content fits below it.
     * Dark status-bar text is the default, turned off only by x-statusBarDarkFont "no". Nothing
     * takes effect until init().
     */
    private void setupImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);

        if ("yes".equals(madContext.getParam("x-navigationBarEnable"))) {
            immersionBar.navigationBarEnable(true);
            immersionBar.navigationBarColor(madContext.getParam("x-navigationBarColor"));
            immersionBar.navigationBarAlpha(NumberParser.parseFloatOr(madContext.getParam("x-navigationBarAlpha"), 0.0f));
        } else {
            immersionBar.navigationBarEnable(false);
        }

        immersionBar.keyboardEnable(true);

        if ("yes".equals(madContext.getParam("x-fullscreen"))) {
            immersionBar.transparentStatusBar();
            immersionBar.fitsSystemWindows(false);
        } else {
            immersionBar.statusBarColor("#ffffff");
            immersionBar.fitsSystemWindows(true);
        }

        if ("no".equals(madContext.getParam("x-statusBarDarkFont"))) {
            immersionBar.flymeOSStatusBarFontColor("#ffffff");
            immersionBar.statusBarDarkFont(false, 0.2f);
        } else {
            immersionBar.flymeOSStatusBarFontColor("#000000");
            immersionBar.statusBarDarkFont(true, 0.2f);
        }
        immersionBar.init();
    }

    @Override
    public void finish() {
        MADPLogger.d("WebActivity--[finish]--activity:" + this);
        super.finish();
    }

    /**
     * Registered on the application context; releaseResources unregisters it.
     */
    public void registerConfigReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_CONFIGURATION_CHANGED);
        getApplicationContext().registerReceiver(configReceiver, filter);
    }

    /**
     * Forwards every activity result to the web view so requests it started can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webView.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Order matters: a Back press during loading is dropped when x-loadingCanBack is "no";
     * otherwise the page gets a back event, then a session value "__handleBackEvent" of "yes"
     * stops here. Next the web view gets a chance, and a false return from handleBackPressed also
     * stops here. Only then does the context finish.
     */
    @Override
    public void onBackPressed() {
        if ("no".equals(madContext.getParam("x-loadingCanBack")) && !loadingDone) {
            return;
        }

        if (eventDispatcher != null) {
            eventDispatcher.dispatchEventBack();
        }
        String backEventResult = madContext.sessionGetString("__handleBackEvent");
        if (backEventResult.equals("yes")) {
            return;
        } else {
            MADWebView view = webView;
            if (view != null) {
                if (!view.handleBackPressed()) {
                    return;
                }
            }
        }
        madContext.finish();
    }

    /**
     * 监听系统字体大小改变
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A configuration change such as a font-size change marks this activity as out of the
            // pool and stores its launch bundle in Engine, which onCreate of a restored instance
            // uses to find the same context.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                MADPLogger.e("WebActivity 监听系统字体改变");
                inPool = false;
                Engine.setBundle(launchBundle);
            }

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MADPLogger.d("WebActivity--[onConfigurationChanged]--newConfig.screenHeightDp:" + newConfig.screenHeightDp + ", newConfig.screenWidthDp" + newConfig.screenWidthDp);
    }

    /**
     * isDestroyed() is true once super.onDestroy() has returned, so releaseResources runs here as
     * well as from onStop when finishing.
     */
    @Override
    protected void onDestroy() {
        MADPLogger.d("WebActivity--[onDestroy]--activity:" + this);
        super.onDestroy();
        if (isDestroyed()) {
            releaseResources();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        MADPLogger.d("WebActivity::onMultiWindowModeChanged::isInMultiWindowMode-->" + isInMultiWindowMode);
    }

    /**
     * The web view is paused before super.onPause(); a null web view, as after releaseResources,
     * is only logged.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onPause() {
        if (webView == null) {
            MADPLogger.d("WebActivity::onPause::mWebView is null");
        } else {
            webView.onPause();
        }
        super.onPause();
        if (eventDispatcher != null) {
            // VIEW_DISAPPEAR is sent when paused and VIEW_APPEAR when resumed.
            eventDispatcher.setViewAppearStatus(WebViewEventDispatchDelegate.VIEW_DISAPPEAR);
        }
    }

    /**
     * Mirror of onPause: the web view resumes before super.onResume() and the dispatcher is told
     * the view appeared.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        if (webView == null) {
            MADPLogger.d("WebActivity::onResume::mWebView is null");
        } else {
            webView.onResume();
        }
        super.onResume();
        if (eventDispatcher != null) {
            eventDispatcher.setViewAppearStatus(WebViewEventDispatchDelegate.VIEW_APPEAR);
        }
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        MADPLogger.d("WebActivity::onTopResumedActivityChanged::isTopResumedActivity-->" + isTopResumedActivity);
    }

    /**
     * Called by eventDispatcher; fires the page's context.eventDisappear object on window.
     */
    @Override
    public void onViewDisappear() {
        if (webView == null) {
            MADPLogger.d("WebActivity::eventDisAppear::mWebView is null");
            return;
        }
        webView.evaluateJavascript("window.dispatchEvent(context.eventDisappear)", null);
    }

    /**
     * Called by eventDispatcher; fires context.eventAppear on window.
     */
    @Override
    public void onViewAppear() {
        if (webView == null) {
            MADPLogger.d("WebActivity::eventAppear::mWebView is null");
            return;
        }
        webView.evaluateJavascript("window.dispatchEvent(context.eventAppear)", null);
    }

    /**
     * Called by eventDispatcher after onBackPressed asks it to dispatch Back; fires
     * context.eventBack on window.
     */
    @Override
    public void onEventBack() {
        if (webView == null) {
            MADPLogger.d("WebActivity::onBackPressed::mWebView is null");
            return;
        }
        webView.evaluateJavascript("window.dispatchEvent(context.eventBack)", null);
    }

    /**
     * Callable from any thread; the script runs on the UI thread, and the null check inside the
     * runnable skips scripts that arrive after releaseResources.
     */
    public void dispatchJSEvent(final String javascript) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                MADPLogger.d("WebActivity::dispatchJSEvent::javascript:" + javascript);
                webView.evaluateJavascript(javascript, null);
            }
        });
    }

    /**
     * Analytics start is reported only when both x-funcName and x-funcType are non-empty and
     * Countly is initialized; onStop reports the matching stop under the same conditions.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MADPLogger.d("Magician--[onStart]--activity:" + this);
        if (madContext != null) {
            MADPLogger.d("Magician--[onStart]--ctx:" + madContext);
            if (!TextUtils.isEmpty(madContext.getParam("x-funcName")) && !TextUtils.isEmpty(madContext.getParam("x-funcType"))) {
                MADPLogger.d("Magician--[onStart]--x-funcName:" + madContext.getParam("x-funcName") + " ,x-funcType:" + madContext.getParam("x-funcType"));
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStart(this, WebActivity.class.getSimpleName(), madContext.getParam("x-funcName"), madContext.getParam("x-funcType"));
                } else {
                    MADPLogger.d("Magician--[onStart]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }
    }

    /**
     * A finishing activity releases its resources here, before super.onStop(), instead of waiting
     * for onDestroy.
     */
    @Override
    protected void onStop() {
        MADPLogger.d("Magician--[onStop]--activity:" + this);
        if (madContext != null) {
            MADPLogger.d("Magician--[onStop]--ctx:" + madContext);
            if (!TextUtils.isEmpty(madContext.getParam("x-funcName")) && !TextUtils.isEmpty(madContext.getParam("x-funcType"))) {
                MADPLogger.d("Magician--[onStop]--x-funcName:" + madContext.getParam("x-funcName") + " ,x-funcType:" + madContext.getParam("x-funcType"));
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStop(WebActivity.class.getSimpleName(), madContext.getParam("x-funcName"), madContext.getParam("x-funcType"));
                } else {
                    MADPLogger.d("Magician--[onStop]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }
        if (isFinishing()) {
            releaseResources();
        }
        super.onStop();
    }

    /**
     * The reload runs inline on the main thread and is posted otherwise; it reloads the saved url
     * and shows the placeholder again, and it is skipped once the web view has been released.
     */
    @Override
    public void reload() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(url);
                    showPlaceholderImage();
                }
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }

    /**
     * Reuses one ImageView across reloads, tagging it only when first created, and marks loading
     * as not done.
     */
    private void addPlaceholderView() {
        if (placeholderView == null) {
            placeholderView = new ImageView(WebActivity.this);
            //设置Tag做标记
            placeholderView.setTag(placeholderTag);
        }
        // 得到父视图
        ViewGroup content = getWindow().getDecorView().findViewById(android.R.id.content);
        // 添加图片占位视图
        content.addView(placeholderView);
        loadingDone = false;
    }

    /**
     * Runs only when x-splash is "yes" and a splash callback is registered; the seconds value is
     * passed on as an unparsed string and the image address goes through getMappedUrl first.
     */
    private void initSplash() {
        if ("yes".equals(madContext.getParam("x-splash"))) {
            String splashSeconds = madContext.getParam("x-splashSeconds");
            String splashImgUrl = madContext.getMappedUrl(madContext.getParam("x-splashImgUrl"));
            String splashStageUrl = madContext.getParam("x-splashStageUrl");

            MADPLogger.d("WebActivity::initSplash::seconds:" + splashSeconds);
            MADPLogger.d("WebActivity::initSplash::imgUrl:" + splashImgUrl);
            MADPLogger.d("WebActivity::initSplash::stageUrl:" + splashStageUrl);

            if (CustomSplashUtil.getInstance().getSplashCallBack() != null) {
                CustomSplashUtil.getInstance().getSplashCallBack().initSplashView(activityRef.get(), splashSeconds, splashImgUrl, splashStageUrl);
            }
        }
    }

    /**
     * The regex accepts only #RRGGBB or #AARRGGBB: "#FF0000" and "#80FF0000" are applied, while
     * "red", which Color.parseColor would accept, is rejected and falls back to
     * defaultBackgroundColor, as does an empty value.
     */
    private void setupWindowBackground() {

        String windowBackgroundColor = madContext.getParam("x-backgroundColor");
        MADPLogger.d("WebActivity--[onCreate]--x-backgroundColor:" + windowBackgroundColor);
        if (!TextUtils.isEmpty(madContext.getParam("x-backgroundColor"))) {
            String rgbStyle = "^#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})$";
            boolean isColorCode = Pattern.matches(rgbStyle, windowBackgroundColor);
            if (isColorCode) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(windowBackgroundColor)));
            } else {
                MADPLogger.d("WebActivity--[onCreate]--x-backgroundColor[" + windowBackgroundColor + "] format mismatch");
                getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
            }
        } else {
            getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.defaultBackgroundColor)));
        }
    }

    /**
     * A registered custom loading template replaces the built-in placeholder. Otherwise the image
     * view is added and filled from the first usable source: a drawable named by
     * x-placeholderImageResourceName, then an assets file named by x-placeholderImageName, then a
     * download from x-placeholderLogo or x-placeholderImage.
     */
    private void showPlaceholderImage() {
        if (MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate().LoadingStart(activityRef.get(), madContext, "web");
            loadingDone = false;
        } else {
            addPlaceholderView();
            int identifier;
            if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageResourceName"))) {
                MADPLogger.d("WebActivity--[onCreate]--processPlaceHolderImage:start process drawable placeholderImageResourceName,pageloading:" + pageLoading);
                identifier = getResources().getIdentifier(madContext.getParam("x-placeholderImageResourceName"), "drawable", getBaseContext().getPackageName());
                // getIdentifier returns 0 for an unknown name; in that case the method falls
                // through to the asset and URL sources instead of returning.
                if (identifier != 0) {
                    PlaceholderImageHelper.applyPlaceholderResource(this, placeholderView, madContext.getParam("x-placeholderImageWidth"), madContext.getParam("x-placeholderImageHeight"), madContext.getParam("x-placeholderImageScaleType"), identifier);
                    return;
                }
            }
            if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageName"))) {
                try {
                    // The whole asset is read into an array sized from available() in a single
                    // read call.
                    InputStream is = getResources().getAssets().open(madContext.getParam("x-placeholderImageName"));
                    int length = is.available();
                    byte[] imgBytes = new byte[length];
                    is.read(imgBytes);
                    is.close();
                    if (pageLoading) {
                        PlaceholderImageHelper.applyPlaceholderBytes(this, placeholderView, imgBytes, madContext.getParam("x-placeholderImageName"), madContext.getParam("x-placeholderImageWidth"), madContext.getParam("x-placeholderImageHeight"), madContext.getParam("x-placeholderLogoBottomMarginDP"), madContext.getParam("x-placeholderIsLogo"), madContext.getParam("x-placeholderLogoWidthDP"), madContext.getParam("x-placeholderLogologoHeighDP"));
                    }
                } catch (FileNotFoundException fe) {
                    MADPLogger.d("WebActivity--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + fe.getMessage());
                } catch (Exception e) {
                    MADPLogger.d("WebActivity--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + e.getMessage());
                }
            } else {
                // Reached only when no asset name is set. The logo URL is used when
                // x-placeholderLogo is set and x-placeholderIsLogo is exactly "true"; otherwise
                // the image URL is used. Either is mapped through getMappedUrl.
                if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImage")) || !TextUtils.isEmpty(madContext.getParam("x-placeholderLogo"))) {
                    MADPLogger.d("WebActivity--[onCreate]--x-placeholderImage:" + madContext.getParam("x-placeholderImage"));
                    String imgUrl;
                    if (!TextUtils.isEmpty(madContext.getParam("x-placeholderLogo")) && "true".equals(madContext.getParam("x-placeholderIsLogo"))) {
                        imgUrl = madContext.getMappedUrl(madContext.getParam("x-placeholderLogo"));
                    } else {
                        imgUrl = madContext.getMappedUrl(madContext.getParam("x-placeholderImage"));
                    }
                    MADPLogger.d("WebActivity--[onCreate]--x-placeholderImage:getMappedUrl:" + imgUrl);
                    if (!TextUtils.isEmpty(imgUrl)) {

                        // The task is kept in imageTask so releaseResources can cancel it while it
                        // is still running.
                        imageTask = CSIIHttpUtils.getInstance().requestGetByte(imgUrl, "web", new HttpResultCallback() {
                            @Override
                            public void onException(int code, Throwable e) {
                                MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + code + ",msg:" + e.getMessage());
                            }

                            @Override
                            public void onResponse(Object response) {
                                // A null context here means releaseResources already ran, and the
                                // response is dropped.
                                if (response != null) {
                                    byte[] resultBytes = (byte[]) response;
                                    if (resultBytes.length < 0 || madContext == null) {
                                        return;
                                    }

                                    System.out.println("response = [" + response + "] length:" + resultBytes.length);
                                    MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:[200]");
                                    if (pageLoading) {
                                        String placeholderName;
                                        // Repeats the logo-or-image choice made for the URL so the
                                        // helper gets the name that matches the downloaded bytes.
                                        if (!TextUtils.isEmpty(madContext.getParam("x-placeholderLogo")) && "true".equals(madContext.getParam("x-placeholderIsLogo"))) {
                                            placeholderName = madContext.getParam("x-placeholderLogo");
                                        } else {
                                            placeholderName = madContext.getParam("x-placeholderImage");
                                        }
                                        PlaceholderImageHelper.applyPlaceholderBytes(WebActivity.this, placeholderView, resultBytes, placeholderName, madContext.getParam("x-placeholderImageWidth"), madContext.getParam("x-placeholderImageHeight"), madContext.getParam("x-placeholderLogoBottomMarginDP"), madContext.getParam("x-placeholderIsLogo"), madContext.getParam("x-placeholderLogoWidthDP"), madContext.getParam("x-placeholderLogologoHeighDP"));
                                        MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");
                                    } else {
                                        MADPLogger.d("WebActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
                                    }
                                }
                            }
                        });


                    }
                }
            }
        }
    }

    /**
     * A bar is built when either the close button or the progress bar is requested; with
     * x-fullscreen "yes" it gets a top margin of the status-bar height so it sits below the
     * transparent status bar. A registered custom template fills the close area, otherwise
     * setupRightBar supplies the default close image; the progress bar is set up in both cases.
     */
    private void initRightBar() {
        MADPLogger.d("x-rightButton " + madContext.getParam("x-rightButton") + " x-progressBar " + madContext.getParam("x-progressBar"));
        if ("yes".equals(madContext.getParam("x-rightButton")) || "yes".equals(madContext.getParam("x-progressBar"))) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rightBar = new RightBar(this);
            if ("yes".equals(madContext.getParam("x-fullscreen"))) {
                int statusBarHeight = rightBar.getStatusBarHeight(this);
                MADPLogger.d("statusBarHeight = " + statusBarHeight);
                params.topMargin = statusBarHeight;
            }
            // 获取应用层自定义关闭按钮模板
            IMADPCustomViewTemplate customViewTemplate = MADPCustomViewManager.getInstance().getCustomViewTemplate();
            if (customViewTemplate != null) {
                MADPLogger.d("执行应用层自定义关闭按钮流程");
                rightBar.clearCloseViewContainer();
                customViewTemplate.customCloseContainerChildView(this, madContext, rightBar.getCloseViewContainer());
                setupProgressBar(rightBar);
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(rightBar, params);
            } else {
                setupRightBar(rightBar);
                setupProgressBar(rightBar);
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(rightBar, params);
            }
        }
    }

    private void initSkeletonImage() {
        if (!TextUtils.isEmpty(madContext.getParam("x-skeletonImage"))) {
            String skeletonImageName = madContext.getParam("x-skeletonImage");
            MADPLogger.d("WebActivity--[onCreate]--x-skeletonImage:" + skeletonImageName);

            String imgUrl = null;
            if (skeletonImageName.indexOf("/") > -1) {
                imgUrl = madContext.getMappedUrl(skeletonImageName);
                MADPLogger.d("WebActivity--[onCreate]--x-skeletonImage : imgUrl=" + imgUrl);
            } else {
                try {
                    String resourceName = skeletonImageName;
                    // indexOf(".") > 0 keeps a name that starts with a dot unchanged, since
                    // cutting at index 0 would leave an empty name.
                    if (skeletonImageName.indexOf(".") > 0) {
                        resourceName = skeletonImageName.substring(0, skeletonImageName.indexOf("."));
                    }
                    imgUrl = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + this.getPackageName() + "/drawable/" + resourceName;
                } catch (Exception e) {
                    MADPLogger.d("WebActivity--[onCreate]--skeletonImageName::read assets file fail, ex :" + e.getMessage());
                }
            }

            Glide.with(this)
                    .asBitmap()
                    .load(imgUrl)
                    .apply(RequestOptions
                            .skipMemoryCacheOf(false)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            MADPLogger.d("WebActivity--[onCreate]--skeletonImage download complete from:" + skeletonImageName);
                            getWindow().setBackgroundDrawable(new BitmapDrawable(resource));
                        }
                    });
        }
    }


    /**
     * Defaults are a 4-unit height, #FF5722 foreground and gray background. The height is replaced
     * only by a numeric x-progressBarHeight, and each color by a non-empty value. The bar is
     * hidden unless x-progressBar is "yes", though onPageStarted shows it again unless the value
     * is exactly "no".
     */
    public void setupProgressBar(RightBar rightBar) {
        int progressBarColor = Color.parseColor("#FF5722");
        int progressBarHeight = 4;
        if (!TextUtils.isEmpty(madContext.getParam("x-progressBarHeight")) && NumberUtils.isNumeric(madContext.getParam("x-progressBarHeight"))) {
            progressBarHeight = Integer.parseInt(madContext.getParam("x-progressBarHeight"));
        }
        int pgBgColor, pgFgColor;
        if (!TextUtils.isEmpty(madContext.getParam("x-progressBarBgColor"))) {
            pgBgColor = Color.parseColor(madContext.getParam("x-progressBarBgColor"));
        } else {
            pgBgColor = Color.GRAY;
        }
        if (!TextUtils.isEmpty(madContext.getParam("x-progressBarPgColor"))) {
            pgFgColor = Color.parseColor(madContext.getParam("x-progressBarPgColor"));
        } else {
            pgFgColor = progressBarColor;
        }

        rightBar.setProgressBarColors(pgBgColor, pgFgColor);
        rightBar.setProgressBarParams(progressBarHeight);
        if(!"yes".equals(madContext.getParam("x-progressBar"))){
            rightBar.setProgressBarVisibility(false);
        }
    }

    /**
     * The close image is a path loaded through Glide when the value contains "/", otherwise a
     * drawable looked up by name, and the mad_close drawable when the value is empty. Tapping it
     * finishes the activity, and the button is hidden unless x-rightButton is "yes".
     */
    public void setupRightBar(RightBar rightbar) {
        if (!TextUtils.isEmpty(madContext.getParam("x-closeImageBackgroundResourceName"))) {
            MADPLogger.d("x-closeImageBackgroundResourceName " + madContext.getParam("x-closeImageBackgroundResourceName"));
            if (madContext.getParam("x-closeImageBackgroundResourceName").indexOf("/") > -1) {          //如果有路径字样
                String imageName = madContext.getMappedUrl(madContext.getParam("x-closeImageBackgroundResourceName"));
                MADPLogger.d("x-closeImageBackgroundResourceName " + imageName);
                Glide.with(this)
                        .load(imageName)
                        .apply(RequestOptions
                                .skipMemoryCacheOf(false)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(rightbar.getCloseImageView());
            } else {
                int resId = getResources().getIdentifier(madContext.getParam("x-closeImageBackgroundResourceName"), "drawable", getBaseContext().getPackageName());
                rightbar.setCloseImage(resId);
            }
        } else {
            rightbar.setCloseImage(getResources().getIdentifier("mad_close", "drawable", getBaseContext().getPackageName()));
        }

        rightbar.setRightItemClickListener(new RightBar.RightItemClickListener() {
            @Override
            public void onRightItemClick() {
                finish();
            }
        });
        if (!"yes".equals(madContext.getParam("x-rightButton"))) {
            rightbar.setRightCloseBtnVisibility(false);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    /**
     * Ends the loading view or removes the placeholder, then hides the close button and progress
     * bar, so the close button is visible only while a page loads. It then starts the one-time
     * title timer and, unless x-checkWhitePixel is "no", a white-page scan 5000 ms later.
     */
    @Override
    public void onPageFinished(String url) {
        MADPLogger.d("WebActivity::onPageFinished::url: " + url);
        pageLoading = false;
        if (MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate() != null) {
            MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate().LoadingEnd(activityRef.get(), madContext, "web", true, "");
            loadingDone = true;
        } else {
            removePlaceholderView();
        }
        if(rightBar != null){
            rightBar.setRightCloseBtnVisibility(false);
            rightBar.setProgressBarVisibility(false);
        }
        if (timerPending) {
            timerPending = false;
            timer.schedule(timerTask, 500, 5000);
        }

        if (!"no".equals(madContext.getParam("x-checkWhitePixel"))) {
            // Posted on handler, so releaseResources removes it if the activity is released within
            // the 5000 ms. The view is captured at full size and scaled to 0.2 before the scan:
            // 1080x1920 becomes 216x384, 25 times fewer pixels.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmapView = captureView(webView);
                    Bitmap bitmap = scaleBitmap(bitmapView, 0.2f);
                    checkWhitePixels(bitmap);
                }
            }, 5000);
        }
    }

    /**
     * The status update waits 300 ms on taskScheduler, which releaseResources clears, and once the
     * dispatcher reports itself injected later reports are ignored.
     */
    @Override
    public void onContextJSAPIInjectSuccess(boolean status) {
        MADPLogger.d("WebActivity--[onContextJSAPIInjectSuccess]--status:" + status);
        if (eventDispatcher != null) {
            taskScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!eventDispatcher.isInjected()) {
                        eventDispatcher.setInjectStatus(status);
                    }
                }
            }, 300);

        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Shows the progress bar at the start of each load unless x-progressBar is exactly "no".
        if( rightBar != null && !"no".equals(madContext.getParam("x-progressBar"))){
            rightBar.setProgressBarVisibility(true);
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        MADPLogger.d("WebActivity::onPageError::errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
    }

    /**
     * The download starts only after storage permission is granted under request code 10001. If it
     * is denied with "don't ask again", the settings dialog appears; when a rationale is due, the
     * rationale dialog is shown first.
     */
    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final long contentLength, final String mimetype, final String contentType) {
        AndPermission.with(this)
                .requestCode(10001)
                .permission(Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        // 权限申请成功回调。
                        MADWebView.download(WebActivity.this, url, userAgent);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // 权限申请失败回调。

                        // 是否有不再提示并拒绝的权限。
                        if (AndPermission.hasAlwaysDeniedPermission(WebActivity.this, deniedPermissions)) {
                            // 用AndPermission默认的提示语。
                            AndPermission.defaultSettingDialog(WebActivity.this).show();
                        }
                    }
                })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // 用AndPermission默认的提示语。
                        AndPermission.rationaleDialog(WebActivity.this, rationale).show();
                    }
                })
                .start();
    }

    /**
     * Forwards load progress to the right bar's progress bar when a bar exists.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (rightBar != null) {
            rightBar.setProgress(progress);
        }
    }

    /**
     * Replaces the tag removePlaceholderView uses to find the placeholder.
     */
    @Override
    public void onResult(Object tag) {
        placeholderTag = tag;
    }


    private void checkWhitePixels(final Bitmap bitmap) {
        // The pixel scan runs off the main thread. Its result returns only as a message to the
        // main-looper handler, which shows the error page. It keeps its own reference to the
        // context, which releaseResources may clear meanwhile.
        final ContextPool.MADContext context = madContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int whitePixelCount = 0;

                // A pixel counts as white when red, green and blue are each at least 230; alpha is
                // ignored, so a fully transparent pixel with white RGB values also counts.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int color = bitmap.getPixel(x, y);

                        int red = Color.red(color);
                        int green = Color.green(color);
                        int blue = Color.blue(color);

                        if (red >= 230 && green >= 230 && blue >= 230) {
                            whitePixelCount++;
                        }

                    }
                }
                MADPLogger.d("WebActivity:: whitePixelCount：" + whitePixelCount);
                // A page with no white pixels skips the ratio. Example: 216x384 = 82944 pixels
                // with 82900 white gives 82900 * 100 / 216 / 384 ≈ 99.95, above the default 99.9,
                // so the error message is sent.
                if (whitePixelCount > 0) {
                    float scale = whitePixelCount * 100f / width /height;
                    MADPLogger.d("WebActivity:: rate 占比：" + scale);

                    float rate = 99.9f;//默认边界值
                    // A non-empty x-checkWhitePixelScale replaces the 99.9 percent threshold; it
                    // is read from the context captured before the thread started.
                    if (!TextUtils.isEmpty(context.getParam("x-checkWhitePixelScale"))) {
                        rate = Float.parseFloat(context.getParam("x-checkWhitePixelScale"));
                        MADPLogger.d("WebActivity--x-checkWhitePixelScale : " + rate);
                    }
                    if (scale > rate) { //判断整个页面都是空白的时候
                        handler.sendEmptyMessage(MSG_WHITE_CHECK);
                    }
                }
                // The scaled bitmap is used only by this scan, so it is recycled when the scan
                // ends.
                bitmap.recycle();
            }
        }).start();
    }

    private void showErrorPage(String msg) {
        // A registered custom error template gets the content view and web view and decides what
        // to show; otherwise the default layout is inflated.
        final ViewGroup content = activityRef.get().getWindow().getDecorView().findViewById(android.R.id.content);
        CustomErrorPageTemplate customErrorPage = MADPCustomViewManager.getInstance().getCustomErrorPageTemplate();
        if (customErrorPage != null) {
            MADPLogger.d("WebActivity::timerhandler::handleMessage::CustomErrorPage");
            customErrorPage.showWebErrorPage(this, content, webView);
        } else if (content.findViewById(R.id.positive) == null) {
            // One error page at a time: a later tick or check leaves the shown one in place.
            MADPLogger.d("WebActivity::timerhandler::handleMessage::DefaultErrorPage");
            final View view = LayoutInflater.from(this).inflate(R.layout.madp_common_error, null);
            TextView title = view.findViewById(R.id.title);
            TextView message = view.findViewById(R.id.message);

            Button btnExit = view.findViewById(R.id.negtive);
            Button btnRetry = view.findViewById(R.id.positive);

            title.setText("错误提示");
            message.setText(msg);
            btnExit.setText("退出");
            btnRetry.setText("重试");

            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit removes the error view and finishes the activity through
                    // AppManagerDelegate.
                    content.removeView(view);
                    AppManagerDelegate.getInstance().finishActivity(activityRef.get());
                }
            });
            btnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry removes the error view and reloads the saved url with the placeholder
                    // shown again.
                    content.removeView(view);
                    reload();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            content.addView(view, params);
        }
    }

    //截取整个View
    private Bitmap captureView(View view) {
        // Draws the view at its current on-screen size into a new ARGB_8888 bitmap, starting from
        // a transparent fill, so areas the view leaves undrawn stay transparent.
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draw the view onto the bitmap
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);
        return bitmap;
    }

    //对图片进行缩放
    private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Returns null for null input. When createBitmap hands back the source itself, that bitmap
        // is returned without recycling; otherwise the full-size source is recycled and only the
        // scaled copy remains.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (result.equals(bitmap)) {
            return result;
        }
        bitmap.recycle();
        return result;
    }
}
