/*
 * Hosts one Weex page inside an Android activity, configured by string parameters read from a
 * context object that ContextPool keeps for this activity. onCreate resolves the bundle URL, with
 * the context path taking precedence over the intent data. It then applies window flags,
 * orientation, layout mode and system-bar styling, installs a FrameLayout root, lays a placeholder
 * image over it and loads the bundle, re-posting the load every second until the Weex engine is
 * initialized. Render callbacks attach the Weex view and remove the placeholder on success or
 * error, while lifecycle, back, result and permission events are forwarded to the current
 * WXSDKInstance. Resources are released when the activity is finishing in onStop and again in
 * onDestroy.
 */
package tech.belnevex.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.FileNotFoundException;
import java.io.InputStream;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.glide.DataCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.interfaces.ActivityCallbacks;
import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberParser;
import tech.belnevex.core.weexsupport.utils.PlaceholderImageHelper;

/**
 * Weex容器
 */
public class TranslucentActivity extends AppCompatActivity implements Handler.Callback, IWXRenderListener, WXSDKInstance.NestedInstanceInterceptor, DataCallback, ActivityCallbacks {

    /**
     * Bundle location: starts as the intent data and is replaced by madContext.getPath() when that
     * is non-null; reload() renders it again.
     */
    private Uri bundleUri;
    private ViewGroup rootContainer;
    /**
     * Current Weex instance; renderBundle destroys and replaces it, and it is null before the
     * first render and after releaseResources, so every forwarding method null-checks it.
     */
    private WXSDKInstance weexInstance;
    /**
     * Pending download of a remote placeholder image, kept so releaseResources can cancel it.
     */
    private HttpRequestTask placeholderRequest;
    /**
     * Queue for the delayed loadBundle retries; releaseResources empties it so no retry runs after
     * teardown.
     */
    private TaskScheduler taskScheduler;
    /**
     * True until the first render success or exception; placeholder bytes are only applied while
     * it is true, so a slow read or download cannot draw over a finished page. reload() sets it
     * back to true.
     */
    private boolean showPlaceholder = true;
    private ImageView placeholderView;
    /**
     * Tag on placeholderView that removePlaceholder searches for; onResult replaces it with the
     * object it receives.
     */
    private Object placeholderTag = new Object();
    /**
     * Per-activity context from ContextPool and the source of every x-* parameter; null when the
     * pool has none for this activity (onCreate then finishes at once) and after releaseResources.
     */
    private ContextPool.MADContext madContext;

    public TranslucentActivity() {
    }

    private void applySecureFlag() {
        if ("yes".equals(madContext.getParam("x-secure")) || "yes".equals(madContext.secureGetString("client-secure"))) {
            MADPLogger.d("client-secure " + madContext.secureGetString("client-secure"));
            // FLAG_SECURE keeps the window out of
            // screenshots and off non-secure displays. It is turned on when either the page
            // parameter x-secure or the stored client-secure value is exactly "yes".
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Can run twice, from onStop while finishing and from onDestroy; each block nulls what it
     * frees, so a second pass only repeats the pool removal and the queue clear.
     */
    private void releaseResources() {
        MADPLogger.d("TranslucentActivity--[releaseResouces]--activity:" + this);
        ContextPool.sharedPool().remove(this);
        if (this.placeholderRequest != null) {
            if (this.placeholderRequest.getStatus() != AsyncTask.Status.FINISHED) {
                // cancel(true) may interrupt a download in progress; a finished task is simply
                // dropped.
                this.placeholderRequest.cancel(true);
            }

            this.placeholderRequest = null;
        }

        if (this.taskScheduler != null) {
            // A null token removes every pending callback and message, including queued loadBundle
            // retries.
            this.taskScheduler.removeCallbacksAndMessages(null);
        }

        if (this.rootContainer != null) {
            this.rootContainer.removeAllViews();
            this.rootContainer = null;
        }

        if (this.weexInstance != null) {
            this.weexInstance.onActivityDestroy();
            // The listener and interceptor are unhooked before destroy() so the instance no longer
            // refers to this activity.
            this.weexInstance.registerRenderListener(null);
            this.weexInstance.setNestedInstanceInterceptor(null);
            this.weexInstance.destroy();
            this.weexInstance = null;
        }
        
        if (madContext != null) {
            // Clears the context's reference back to this activity before the field itself is
            // dropped.
            if (madContext.mActivity != null) {
                this.madContext.mActivity = null;
            }

            madContext = null;
        }

    }

    /**
     * Looks the placeholder up by tag under the content view and removes it only when present, so
     * being called by both onRenderSuccess and onException does nothing the second time.
     */
    private void removePlaceholder() {
        ViewGroup parentComponent = this.getWindow().getDecorView().findViewById(android.R.id.content);
        if (parentComponent.findViewWithTag(this.placeholderTag) != null) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            parentComponent.removeView(this.placeholderView);
        }

    }

    /**
     * Returns false for every message, leaving each one unhandled here.
     */
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * "yes" in x-horizontalScreen forces landscape, and the request is skipped when landscape is
     * already set. Any other value forces portrait, except on API 26 (O), where the orientation is
     * left unchanged.
     */
    private void applyOrientation() {
        if ("yes".equals(madContext.getParam("x-horizontalScreen"))) {
            if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * ImmersionBar collects settings on the builder and applies nothing until init() at the end.
     * The navigation bar is styled only when x-navigationBarEnable is "yes", with 0.0F passed as
     * the alpha default for parseFloatOr.
     */
    private void configureImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        if ("yes".equals(madContext.getParam("x-navigationBarEnable"))) {
            immersionBar.navigationBarEnable(true);
            immersionBar.navigationBarColor(madContext.getParam("x-navigationBarColor"));
            immersionBar.navigationBarAlpha(NumberParser.parseFloatOr(madContext.getParam("x-navigationBarAlpha"), 0.0F));
        } else {
            immersionBar.navigationBarEnable(false);
        }

        immersionBar.keyboardEnable(true);
        // Full screen lets content draw under a transparent status bar; otherwise the status bar
        // is white and the content is inset below it.
        if ("yes".equals(madContext.getParam("x-fullscreen"))) {
            immersionBar.transparentStatusBar();
            immersionBar.fitsSystemWindows(false);
        } else {
            immersionBar.statusBarColor("#ffffff");
            immersionBar.fitsSystemWindows(true);
        }

        // Dark status-bar text is the default; only the exact value "no" switches to white text.
        if ("no".equals(madContext.getParam("x-statusBarDarkFont"))) {
            immersionBar.flymeOSStatusBarFontColor("#ffffff");
            immersionBar.statusBarDarkFont(false, 0.2F);
        } else {
            immersionBar.flymeOSStatusBarFontColor("#000000");
            immersionBar.statusBarDarkFont(true, 0.2F);
        }

        immersionBar.init();
    }

    public void finish() {
        MADPLogger.d("TranslucentActivity--[finish]--activity:" + this);
        super.finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.weexInstance != null) {
            this.weexInstance.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Weex gets the first chance at the back press; only when the instance does not consume it is
     * the page closed through madContext.finish(). super.onBackPressed is never called, and with
     * no instance the press is ignored.
     */
    public void onBackPressed() {
        if (this.weexInstance != null && !this.weexInstance.onBackPressed()) {
            this.madContext.finish();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before either early finish() path so loadBundle always has a queue to post to.
        this.taskScheduler = new TaskScheduler();
        Bundle bundle = this.getIntent().getExtras();
        // Fallback bundle location, overridden below by the context path when that exists.
        this.bundleUri = this.getIntent().getData();
        // A null context means nothing was registered for this activity, so the page cannot be
        // configured and is closed.
        this.madContext = ContextPool.sharedPool().get(this);
        if (this.madContext == null) {
            MADPLogger.d("TranslucentActivity--[onCreate]--无法载入该功能:[ctx=null,path=" + bundle.getString("__Path") + " ,name=" + bundle.getString("__Name"));
            this.finish();
        } else {
            String bundleUrl = this.madContext.getPath();
            MADPLogger.i(TranslucentActivity.class.getSimpleName(), "bundleUrl==" + bundleUrl);
            if (bundleUrl != null) {
                this.bundleUri = Uri.parse(bundleUrl);
            }

            if (this.bundleUri == null) {
                MADPLogger.d("TranslucentActivity--[onCreate]--无法载入该功能:[mUri=null,path=" + bundle.getString("__Path") + " ,name=" + bundle.getString("__Name"));
                this.finish();
            } else {
                // The root must exist before applyPluginLayout, which sets its layout params and
                // background, and before setContentView.
                this.rootContainer = new FrameLayout(this);
                this.applySecureFlag();
                this.applyOrientation();
                this.applyPluginLayout();
                this.configureImmersionBar();
                // The placeholder is added after this call so it lands in the same content parent
                // as rootContainer and on top of it.
                this.setContentView(this.rootContainer);
                this.showPlaceholderImage();
                // Loading comes last, once the root and placeholder are in place to receive the
                // Weex view.
                this.loadBundle(this.bundleUri.toString());
                Countly.onCreate(this);
                MADPLogger.d("Magician--[onCreate]--activity:" + this);
            }
        }
    }

    /**
     * Only logs; no listener or settings are applied to nested instances here.
     */
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        MADPLogger.d(TranslucentActivity.class.getSimpleName(), "Nested Instance created.");
    }

    protected void onDestroy() {
        MADPLogger.d("TranslucentActivity--[onDestroy]--activity:" + this);
        super.onDestroy();
        // Releases here as well as in onStop; releaseResources tolerates running twice because it
        // nulls what it frees.
        if (this.isDestroyed()) {
            this.releaseResources();
        }

    }

    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Clearing the flag first keeps a later placeholder download from being drawn over the
        // error state.
        this.showPlaceholder = false;
        this.removePlaceholder();
        MADPLogger.d("WARenderListener", "onException errCode:" + errCode + " Render ERROR:" + msg);
        // Only codes containing "|" are parsed. For example, "1|404" gives codeType "1" and code
        // "404" and is logged with its type, while "2|404" is logged with the code alone.
        if (!TextUtils.isEmpty(errCode) && errCode.contains("|")) {
            String code = errCode.split("\\|")[1];
            String codeType = errCode.substring(0, errCode.indexOf("|"));
            if (TextUtils.equals("1", codeType)) {
                String errMsg = "codeType:" + codeType + "\n errCode:" + code + "\n ErrorInfo:" + msg;
                MADPLogger.d("TranslucentActivity--[onException]--" + errMsg);
            } else {
                MADPLogger.d("TranslucentActivity--[onException]--" + " errCode:" + code + "\n ErrorInfo:" + msg);
            }
        }

    }

    protected void onPause() {
        super.onPause();
        // Weex is told of each lifecycle step after the activity's own super call, as in onResume.
        if (this.weexInstance != null) {
            this.weexInstance.onActivityPause();
        }

    }

    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        // A refresh only logs and leaves the placeholder alone.
        MADPLogger.d("WARenderListener", "onRefreshSuccess");
    }

    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        MADPLogger.d("WARenderListener", "onRenderSuccess");
        // The first successful render ends the placeholder for good, until reload() turns it back
        // on.
        this.showPlaceholder = false;
        this.removePlaceholder();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (this.weexInstance != null) {
            this.weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    protected void onResume() {
        super.onResume();
        if (this.weexInstance != null) {
            this.weexInstance.onActivityResume();
        }

    }

    protected void onStart() {
        super.onStart();
        MADPLogger.d("Magician--[onStart]--activity:" + this);
        if (this.madContext != null) {
            MADPLogger.d("Magician--[onStart]--ctx:" + this.madContext);
            // Countly page tracking runs only when both x-funcName and x-funcType are non-empty
            // and Countly has been initialized; otherwise the call is just logged.
            if (!TextUtils.isEmpty(this.madContext.getParam("x-funcName")) && !TextUtils.isEmpty(this.madContext.getParam("x-funcType"))) {
                MADPLogger.d("Magician--[onStart]--x-funcName:" + this.madContext.getParam("x-funcName") + " ,x-funcType:" + this.madContext.getParam("x-funcType"));
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStart(this, TranslucentActivity.class.getSimpleName(), this.madContext.getParam("x-funcName"), this.madContext.getParam("x-funcType"));
                } else {
                    MADPLogger.d("Magician--[onStart]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }

    }

    protected void onStop() {
        MADPLogger.d("Magician--[onStop]--activity:" + this);
        if (this.madContext != null) {
            MADPLogger.d("Magician--[onStop]--ctx:" + this.madContext);
            // Mirrors onStart with the same two parameters, so every tracked start has a matching
            // stop.
            if (!TextUtils.isEmpty(this.madContext.getParam("x-funcName")) && !TextUtils.isEmpty(this.madContext.getParam("x-funcType"))) {
                MADPLogger.d("Magician--[onStop]--x-funcName:" + this.madContext.getParam("x-funcName") + " ,x-funcType:" + this.madContext.getParam("x-funcType"));
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().onStop(TranslucentActivity.class.getSimpleName(), this.madContext.getParam("x-funcName"), this.madContext.getParam("x-funcType"));
                } else {
                    MADPLogger.d("Magician--[onStop]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }

        super.onStop();
        // Tearing down while finishing frees the Weex instance and pending work without waiting
        // for onDestroy.
        if (this.isFinishing()) {
            this.releaseResources();
        }

    }

    public void onViewCreated(WXSDKInstance instance, View view) {
        MADPLogger.d("into--[onViewCreated]");
        // Attaches the Weex root view only when it has no parent, because Android throws when a
        // view already in a parent is added again.
        if (view.getParent() == null) {
            this.rootContainer.addView(view);
        }

        this.rootContainer.requestLayout();
        MADPLogger.d("WARenderListener", "onViewCreated");
    }

    /**
     * Shows the placeholder again and re-renders from the same URL; renderBundle destroys the
     * previous instance first.
     */
    public void reload() {
        if (this.bundleUri != null) {
            this.showPlaceholder = true;
            this.showPlaceholderImage();
            this.loadBundle(this.bundleUri.toString());
        }

    }

    /**
     * The placeholder source is chosen in order: an asset named by x-placeholderImageName, then a
     * remote logo or image, and otherwise an empty ImageView. Each image goes through
     * PlaceholderImageHelper with the size and logo parameters.
     */
    private void showPlaceholderImage() {
        this.addPlaceholderView();
        if (!TextUtils.isEmpty(this.madContext.getParam("x-placeholderImageName"))) {
            InputStream inputStream = null;

            try {
                inputStream = this.getResources().getAssets().open(this.madContext.getParam("x-placeholderImageName"));
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                // The asset read is synchronous, but it is still gated by showPlaceholder so a
                // reload sets it only while waiting for a render.
                if (this.showPlaceholder) {
                    PlaceholderImageHelper.applyPlaceholderBytes(this, this.placeholderView, buffer, this.madContext.getParam("x-placeholderImageName"), this.madContext.getParam("x-placeholderImageWidth"), this.madContext.getParam("x-placeholderImageHeight"), this.madContext.getParam("x-placeholderLogoBottomMarginDP"), this.madContext.getParam("x-placeholderIsLogo"), this.madContext.getParam("x-placeholderLogoWidthDP"), this.madContext.getParam("x-placeholderLogologoHeighDP"));
                }
            } catch (FileNotFoundException notFound) {
                MADPLogger.d("TranslucentActivity--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + notFound.getMessage());
            } catch (Exception ex) {
                MADPLogger.d("TranslucentActivity--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + ex.getMessage());
            }
        } else if (!TextUtils.isEmpty(this.madContext.getParam("x-placeholderImage")) || !TextUtils.isEmpty(this.madContext.getParam("x-placeholderLogo"))) {
            MADPLogger.d("TranslucentActivity--[onCreate]--x-placeholderImage:" + this.madContext.getParam("x-placeholderImage"));
            String imgUrl;
            // The logo is chosen only when x-placeholderLogo is non-empty and x-placeholderIsLogo
            // is exactly "true". With x-placeholderIsLogo "yes", for example, x-placeholderImage
            // is used instead.
            if (!TextUtils.isEmpty(this.madContext.getParam("x-placeholderLogo")) && "true".equals(this.madContext.getParam("x-placeholderIsLogo"))) {
                imgUrl = this.madContext.getMappedUrl(this.madContext.getParam("x-placeholderLogo"));
            } else {
                imgUrl = this.madContext.getMappedUrl(this.madContext.getParam("x-placeholderImage"));
            }

            MADPLogger.d("TranslucentActivity--[onCreate]--x-placeholderImage:getMappedUrl:" + imgUrl);
            // An empty mapped URL sends no request, and the placeholder stays as an empty view.
            if (!TextUtils.isEmpty(imgUrl)) {
                // The request handle is kept so releaseResources can cancel it if the activity
                // goes away first.
                this.placeholderRequest = CSIIHttpUtils.getInstance().requestGetByte(imgUrl, new HttpResultCallback() {
                    public void onResponse(Object response) {
                        if (response != null) {
                            byte[] bytes = (byte[]) response;
                            // madContext is checked because the response can arrive after
                            // releaseResources has cleared it.
                            if (bytes.length >= 0 && TranslucentActivity.this.madContext != null) {
                                System.out.println("response = [" + response + "] length:" + bytes.length);
                                MADPLogger.d("TranslucentActivity--[onHttpFinish]--x-placeholderImage:[200]");
                                // A false flag means the page has already rendered or failed, so
                                // the downloaded bytes are discarded.
                                if (TranslucentActivity.this.showPlaceholder) {
                                    String imageName;
                                    // Repeats the URL choice so the name passed on matches the
                                    // file that was downloaded.
                                    if (!TextUtils.isEmpty(TranslucentActivity.this.madContext.getParam("x-placeholderLogo")) && "true".equals(TranslucentActivity.this.madContext.getParam("x-placeholderIsLogo"))) {
                                        imageName = TranslucentActivity.this.madContext.getParam("x-placeholderLogo");
                                    } else {
                                        imageName = TranslucentActivity.this.madContext.getParam("x-placeholderImage");
                                    }

                                    PlaceholderImageHelper.applyPlaceholderBytes(TranslucentActivity.this, TranslucentActivity.this.placeholderView, bytes, imageName, TranslucentActivity.this.madContext.getParam("x-placeholderImageWidth"), TranslucentActivity.this.madContext.getParam("x-placeholderImageHeight"), TranslucentActivity.this.madContext.getParam("x-placeholderLogoBottomMarginDP"), TranslucentActivity.this.madContext.getParam("x-placeholderIsLogo"), TranslucentActivity.this.madContext.getParam("x-placeholderLogoWidthDP"), TranslucentActivity.this.madContext.getParam("x-placeholderLogologoHeighDP"));
                                    MADPLogger.d("TranslucentActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");
                                } else {
                                    MADPLogger.d("TranslucentActivity--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
                                }

                            }
                        }
                    }

                    // A failed download is only logged; the empty placeholder view stays until a
                    // render callback removes it.
                    public void onException(int code, Throwable throwable) {
                        MADPLogger.d("TranslucentActivity--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + code + ",msg:" + throwable.getMessage());
                    }
                });
            }
        }

    }

    /**
     * x-pluginmodule selects the window layout. "bottom" and "top" give a white full-width panel
     * 60% of the display height over a dimmed window, with the cast truncating, so 1921 px gives
     * 1152 px. "transparent", "full" and an x-transparent of "yes" paint no background, and
     * anything else is white.
     */
    private void applyPluginLayout() {
        if ("bottom".equals(this.madContext.getParam("x-pluginmodule"))) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(display.getWidth(), (int) (display.getHeight() * 0.6D));
            layoutParams.gravity = Gravity.BOTTOM;
            this.rootContainer.setLayoutParams(layoutParams);
            this.rootContainer.setBackgroundColor(Color.WHITE);
            // FLAG_DIM_BEHIND, together with the 0.5 dim amount, shades whatever shows
            // outside the 60% panel.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.getWindow().setDimAmount(0.5F);
        } else if ("top".equals(this.madContext.getParam("x-pluginmodule"))) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(display.getWidth(), (int) (display.getHeight() * 0.6D));
            layoutParams.gravity = Gravity.TOP;
            this.rootContainer.setLayoutParams(layoutParams);
            this.rootContainer.setBackgroundColor(Color.WHITE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            this.getWindow().setDimAmount(0.5F);
        } else if ("transparent".equals(this.madContext.getParam("x-pluginmodule"))) {
            this.rootContainer.setBackgroundColor(Color.TRANSPARENT);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else if ("yes".equals(this.madContext.getParam("x-transparent"))) {
            this.rootContainer.setBackgroundColor(Color.TRANSPARENT);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else if ("full".equals(this.madContext.getParam("x-pluginmodule"))) {
            this.rootContainer.setBackgroundColor(Color.TRANSPARENT);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            this.rootContainer.setBackgroundColor(Color.WHITE);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

    }

    /**
     * The ImageView is created and tagged once, then reused across reloads.
     */
    private void addPlaceholderView() {
        if (placeholderView == null) {
            placeholderView = new ImageView(this);
            placeholderView.setTag(placeholderTag);
        }

        ViewGroup parentComponent = this.getWindow().getDecorView().findViewById(android.R.id.content);
        // The placeholder goes into android.R.id.content, the parent of rootContainer. It
        // therefore stays separate from the Weex views that rootContainer holds. A reload before
        // the first render removed it finds it still there.
        if (placeholderView.getParent() == null) {
            parentComponent.addView(placeholderView);
        }
    }

    /**
     * Re-posts itself every 1000 ms with no limit until WXSDKEngine is initialized; only clearing
     * taskScheduler in releaseResources stops the polling.
     */
    private void loadBundle(final String url) {
        if (!WXSDKEngine.isInitialized()) {
            MADPLogger.d(TranslucentActivity.class.getSimpleName(), "loadWXfromService() wait WXSDKEngine init complete...");
            // retry once the Weex engine has finished initializing
            this.taskScheduler.postDelayed(new Runnable() {
                public void run() {
                    TranslucentActivity.this.loadBundle(url);
                }
            }, 1000L);
        } else {
            this.renderBundle(url);
        }

    }

    /**
     * Replaces placeholderTag with the object passed in.
     */
    public void onResult(Object tag) {
        this.placeholderTag = tag;
    }

    /**
     * Any previous instance is destroyed before a new one is built. A fresh RenderContainer is
     * added to rootContainer and bound to the instance. The listener and interceptor are
     * registered before renderByUrl so its callbacks reach this activity.
     */
    private void renderBundle(String url) {
        if (this.weexInstance != null) {
            this.weexInstance.destroy();
        }

        RenderContainer renderContainer = new RenderContainer(this);
        this.rootContainer.addView(renderContainer);
        this.weexInstance = new WXSDKInstance(this);
        this.weexInstance.setRenderContainer(renderContainer);
        this.weexInstance.registerRenderListener(this);
        this.weexInstance.setNestedInstanceInterceptor(this);
        this.weexInstance.setBundleUrl(url);
        this.weexInstance.setTrackComponent(true);
        this.weexInstance.onActivityCreate();
        // The page name is this class's simple name, and the options and initial data are passed
        // as null.
        this.weexInstance.renderByUrl(TranslucentActivity.class.getSimpleName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
    }
}
