/*
 * Hosts one Weex page in a plain activity whose height can be cut to a share of the screen.
 * onCreate takes the page settings from the ContextPool context matched to this activity and stops
 * early if there is no context or page URL. It then applies the secure flag, the height scale and
 * the system-bar settings, and starts loading the bundle. loadBundle retries once a second until
 * the Weex engine is ready, and renderBundle then builds a fresh WXSDKInstance with this activity
 * as its render listener. Activity lifecycle, result and permission events are forwarded to that
 * instance. A reload shows a placeholder image until the render succeeds or fails, and
 * releaseResouces tears down tasks, views, the instance and the context link.
 */
package tech.belnevex.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.lang.ref.WeakReference;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.glide.DataCallback;
import tech.belnevex.core.http.CSIIHttpUtils;
import tech.belnevex.core.http.HttpRequestTask;
import tech.belnevex.core.http.HttpResultCallback;
import tech.belnevex.core.interfaces.ActivityCallbacks;
import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.AndroidBug5497Workaround;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberParser;
import tech.belnevex.core.weexsupport.utils.PlaceholderImageHelper;

/**
 * handleMessage handles nothing and returns false. onResult from DataCallback replaces the tag
 * used to find the placeholder view.
 */
public class TranslucentWithHeightActivity extends AppCompatActivity
        implements Handler.Callback, IWXRenderListener, WXSDKInstance.NestedInstanceInterceptor, DataCallback , ActivityCallbacks {

    /**
     * A FrameLayout set as the content view. Each render appends its RenderContainer to it, and
     * x-heightScale can shrink its height.
     */
    private ViewGroup rootContainer;
    /**
     * Starts as the intent data. A non-null context path takes its place.
     */
    private Uri pageUri;
    /**
     * Cleared by releaseResouces. onStart, onStop and the placeholder download callback check it
     * for null before use.
     */
    private ContextPool.MADContext madContext;
    /**
     * Each render replaces it, and the previous instance is destroyed first.
     */
    private WXSDKInstance weexInstance;
    /**
     * Carries the delayed loadBundle retries. releaseResouces drops its pending messages.
     */
    private TaskScheduler taskScheduler;
    /**
     * Stays true until onRenderSuccess or onException, and a reload sets it again. Placeholder
     * images that arrive while it is false are not shown.
     */
    private boolean pageLoading = true;
    /**
     * Identity object set on the placeholder view so removePlaceHolderComponent can find it in the
     * content view.
     */
    private Object placeHolderTag = new Object();
    /**
     * Created on the first reload and reused by later ones.
     */
    private ImageView placeHolderImage;

    /**
     * The in-flight placeholder download, kept so releaseResouces can cancel it.
     */
    private HttpRequestTask placeholderTask;

    /**
     * Placeholder callbacks pass activityRef.get() instead of this. It returns null once the
     * activity has been collected.
     */
    private WeakReference<TranslucentWithHeightActivity> activityRef = new WeakReference<>(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // It must exist before loadBundle, which may post a retry on it.
        taskScheduler = new TaskScheduler();

        // The extras are only used in the failure log messages below.
        Bundle bundle = getIntent().getExtras();
        pageUri = getIntent().getData();
        //get matching context for this activity from ContextPool
        madContext = ContextPool.sharedPool().get(this);
        // Without a matched context there are no page settings, so the activity closes before any
        // view or instance is created.
        if (null == madContext) {
            MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--无法载入该功能:[ctx=null,path="+bundle.getString("__Path")+" ,name="+bundle.getString("__Name"));
            finish();
            return;
        }

        String path= madContext.getPath();

        MADPLogger.i(TranslucentWithHeightActivity.class.getSimpleName(),"bundleUrl=="+path);

        // The context path takes precedence over the intent data.
        if(path!=null){
            pageUri = Uri.parse(path);
        }

        if (null == pageUri) {
            MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--无法载入该功能:[mUri=null,path="+bundle.getString("__Path")+" ,name="+bundle.getString("__Name"));
            finish();
            return;
        }

        // It must be created before applyHeightScale, which sets its layout params.
        rootContainer = new FrameLayout(this);

        applySecureFlag();

        applyHeightScale();

        this.configureImmersionBar();

        setContentView(rootContainer);

        /*启动渲染*/
        this.loadBundle(pageUri.toString());

        Countly.onCreate(this);

        MADPLogger.d("Magician--[onCreate]--activity:" + this);

        // Only the exact value "yes" turns the workaround on.
        if("yes".equals(madContext.getParam("x-fixedHeight"))){
            AndroidBug5497Workaround.assistActivity(this,0);
        }
    }

    @Override
    protected void onDestroy() {
        MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onDestroy]--activity:"+this);
        super.onDestroy();

        // releaseResouces can also run from onStop when finishing. Its null checks and nulling
        // make a second pass skip the parts already released.
        if (isDestroyed()) {
            releaseResouces();
        }
    }

    private void releaseResouces(){
        MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[releaseResouces]--activity:"+this);
        // Detaches this activity's context from the pool first.
        ContextPool.sharedPool().remove(this);

        if(placeholderTask!=null){
            // Only a task that has not finished is cancelled, with interruption.
            if(placeholderTask.getStatus() != AsyncTask.Status.FINISHED){
                placeholderTask.cancel(true);
            }
            placeholderTask = null;
        }

        if(taskScheduler!=null){
            // Dropping pending messages stops a queued loadBundle retry from rendering into a
            // released activity.
            taskScheduler.removeCallbacksAndMessages(null);
        }

        if(rootContainer !=null){
            rootContainer.removeAllViews();
            rootContainer = null;
        }

        // The listener and interceptor are unregistered before destroy so no render callback
        // reaches this activity afterwards.
        if(weexInstance!=null){
            weexInstance.onActivityDestroy();
            weexInstance.registerRenderListener(null);
            weexInstance.setNestedInstanceInterceptor(null);
            weexInstance.destroy();
            weexInstance = null;
        }



        //Prevent Android Classloader leak.
        if(this.madContext!=null){
            // Clears the context's link to this activity, then drops this activity's reference to
            // the context.
            if(this.madContext.mActivity!=null){
                this.madContext.mActivity = null;
            }
            this.madContext = null;
        }
    }

    @Override
    public void finish() {
        MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onDestroy]--activity:"+this);
        super.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // If the page does not handle back, the function closes through its context. With no
        // instance yet, a back press does nothing.
        if (weexInstance != null && !weexInstance.onBackPressed()) {
            //weex页面未处理返回键时，关闭当前功能
            this.madContext.finish();
        }
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance parent, NestedContainer container) {
        MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName(), "Nested Instance created.");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // A render error ends loading, so the placeholder is removed, just as on success.
        pageLoading = false;
        removePlaceHolderComponent();
        MADPLogger.d("WARenderListener", "onException errCode:" + errCode + " Render ERROR:" + msg);

        // The dialog appears only for one fixed message text and only when there is a current
        // activity. Every other error is just logged.
        if (!"通讯异常,证书不合法".equals(msg) || AppManagerDelegate.getInstance().currentActivity() == null) {
            return;
        }

        // The dialog is built on the app's current activity, which need not be this one.
        AlertDialog.Builder builder = new AlertDialog.Builder(AppManagerDelegate.getInstance().currentActivity(), R.style.ErrorDialogTheme);
        //设置提示框的标题
        builder.setTitle("错误");
        //设置提示框的内容
        builder.setMessage(msg);
        builder.setPositiveButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppManagerDelegate.getInstance().exitApp();
                    }
                });

        // The dialog cannot be cancelled, so its only button, which exits the app, is the only way
        // out.
        AlertDialog dialog = builder.create();
        //按空白区域的时候，是否消失dialog
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //设置dialog的宽高
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The width is 85% of the display width, for example 1080 px gives (int) 918.0 = 918.
        layoutParams.width = (int) (display.getWidth() * 0.85);
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (weexInstance != null) {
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
        removePlaceHolderComponent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (weexInstance != null) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (weexInstance != null) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        MADPLogger.d("Magician--[onStart]--activity:"+this);
        // madContext is null when onCreate stopped early or after a release.
        if(madContext ==null){
            return;
        }

        MADPLogger.d("Magician--[onStart]--ctx:"+ madContext);

        String xFuncName = madContext.getParam("x-funcName");
        String xFuncType = madContext.getParam("x-funcType");
        // Countly is only told about pages that carry both x-funcName and x-funcType.
        if(TextUtils.isEmpty(xFuncName) || TextUtils.isEmpty(xFuncType)){
            return;
        }

        MADPLogger.d("Magician--[onStart]--x-funcName:"+madContext.getParam("x-funcName")+" ,x-funcType:"+madContext.getParam("x-funcType"));
        if(!Countly.sharedInstance().isInitialized()){
            MADPLogger.d("Magician--[onStart]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
            return;
        }

        Countly.sharedInstance().onStart(this,TranslucentWithHeightActivity.class.getSimpleName(),
                madContext.getParam("x-funcName"),
                madContext.getParam("x-funcType"));

    }

    @Override
    protected void onStop() {

        MADPLogger.d("Magician--[onStop]--activity:"+this);
        // Tracking runs before super.onStop and mirrors the conditions in onStart.
        if(madContext !=null){
            MADPLogger.d("Magician--[onStop]--ctx:"+ madContext);

            String xFuncName = madContext.getParam("x-funcName");
            String xFuncType = madContext.getParam("x-funcType");
            if(!TextUtils.isEmpty(xFuncName) && !TextUtils.isEmpty(xFuncType)){
                MADPLogger.d("Magician--[onStop]--x-funcName:"+madContext.getParam("x-funcName")+" ,x-funcType:"+madContext.getParam("x-funcType"));
                if(Countly.sharedInstance().isInitialized()){
                    Countly.sharedInstance().onStop(TranslucentWithHeightActivity.class.getSimpleName(),
                            madContext.getParam("x-funcName"),
                            madContext.getParam("x-funcType"));
                }else{
                    MADPLogger.d("Magician--[onStop]--Countly is not initialized , please make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
                }
            }
        }
        super.onStop();

        // A finishing activity is released here rather than waiting for onDestroy.
        if(this.isFinishing()){
            releaseResouces();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        MADPLogger.d("into--[onViewCreated]");

        // The view is added only if it is not attached yet. Either way the container is asked to
        // lay out again.
        if (view.getParent() == null) {
            rootContainer.addView(view);
        }
        rootContainer.requestLayout();
        MADPLogger.d("WARenderListener", "onViewCreated");
    }

    @Override
    public void reload() {
        // pageLoading is set before loadPlaceholder so a placeholder loaded from assets, which
        // applies at once, is not skipped.
        if (pageUri != null) {
            pageLoading = true;
            loadPlaceholder();
            loadBundle(pageUri.toString());
        }
    }

    /**
     * 加载占位图、Logo
     */
    private void loadPlaceholder() {
        /**添加占位图组件*/
        addPlaceHolderComponent();
        /**如果在资产目录中存在指定文件，则直接显示*/
        if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImageName"))) {
            // An asset name takes precedence. After trying the asset the method returns, even if
            // the read failed, so the network branch is not tried.
            try {
                AssetManager assetManager = getResources().getAssets();
                InputStream inputStream = assetManager.open(madContext.getParam("x-placeholderImageName"));
                // The buffer is sized from available() and filled by one read call.
                byte[] buf = new byte[inputStream.available()];
                inputStream.read(buf);
                inputStream.close();
                MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--processPlaceHolderImage:start process assets placeHolderImage,pageloading:" + this.pageLoading);
                if (this.pageLoading) {
                    PlaceholderImageHelper.applyPlaceholderBytes(this, placeHolderImage, buf,
                            madContext.getParam("x-placeholderImageName"),
                            madContext.getParam("x-placeholderImageWidth"),
                            madContext.getParam("x-placeholderImageHeight"),
                            madContext.getParam("x-placeholderLogoBottomMarginDP"),
                            madContext.getParam("x-placeholderIsLogo"),
                            madContext.getParam("x-placeholderLogoWidthDP"),
                            madContext.getParam("x-placeholderLogologoHeighDP"));
                }
            }
            catch (FileNotFoundException fe){
                MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--processPlaceHolderImage:file not found in assets , ex:" + fe.getMessage());
            } catch (Exception ex) {
                MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--processPlaceHolderImage::read assets file fail, ex :" + ex.getMessage());
            }
            return;
        }

        // The network branch runs only when an image or logo URL parameter is set.
        if (!TextUtils.isEmpty(madContext.getParam("x-placeholderImage"))
                || !TextUtils.isEmpty(madContext.getParam("x-placeholderLogo"))) {
            String placeholderImage;
            MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--x-placeholderImage:" + madContext.getParam("x-placeholderImage"));
            // The logo is chosen only when x-placeholderLogo is set and x-placeholderIsLogo is
            // exactly "true". Otherwise x-placeholderImage is used, and the name passed on later
            // follows the same choice.
            if(!TextUtils.isEmpty(madContext.getParam("x-placeholderLogo"))
                    && "true".equals(madContext.getParam("x-placeholderIsLogo"))){
                placeholderImage = madContext.getMappedUrl(madContext.getParam("x-placeholderLogo"));
            }else{
                placeholderImage = madContext.getMappedUrl(madContext.getParam("x-placeholderImage"));
            }
            MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onCreate]--x-placeholderImage:getMappedUrl:" + placeholderImage);

            if (!TextUtils.isEmpty(placeholderImage)) {
                // The returned task is kept so releaseResouces can cancel it.
                placeholderTask = CSIIHttpUtils.getInstance().requestGetByte(placeholderImage, new HttpResultCallback() {
                    @Override
                    public void onException(int errCode, Throwable ex) {
                        MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onHttpFinish]--x-placeholderImage:get image failed errorcode:" + errCode + ",msg:" + ex.getMessage());
                    }

                    @Override
                    public void onResponse(Object response) {
                        // The madContext check keeps a response that arrives after a release from
                        // touching a cleared context.
                        if (response != null && ((byte[]) response).length >= 0 && madContext != null) {
                            System.out.println("response = [" + response + "]" + " length:" + ((byte[]) response).length);
                            MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onHttpFinish]--x-placeholderImage:[200]");
                            // The render may have finished during the download. In that case the
                            // image is not applied.
                            if (pageLoading) {
                                String placeholderLogoName;
                                if(!TextUtils.isEmpty(madContext.getParam("x-placeholderLogo"))
                                        && "true".equals(madContext.getParam("x-placeholderIsLogo"))){
                                    placeholderLogoName = madContext.getParam("x-placeholderLogo");
                                }else{
                                    placeholderLogoName = madContext.getParam("x-placeholderImage");
                                }
                                PlaceholderImageHelper.applyPlaceholderBytes(activityRef.get(), placeHolderImage, (byte[]) response,placeholderLogoName ,
                                                                    madContext.getParam("x-placeholderImageWidth"),
                                                                    madContext.getParam("x-placeholderImageHeight"),
                                                                    madContext.getParam("x-placeholderLogoBottomMarginDP"),
                                                                    madContext.getParam("x-placeholderIsLogo"),
                                                                    madContext.getParam("x-placeholderLogoWidthDP"),
                                                                    madContext.getParam("x-placeholderLogologoHeighDP"));
                                MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onHttpFinish]--x-placeholderImage:setImageBitmap bitmap");
                            } else {
                                MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[onHttpFinish]--x-placeholderImage:setImageBitmap 页面已经加载完成");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 缩放发图区
     */
    private void applyHeightScale(){
        // For example "30%" or "30" gives scale 0.30, and a screen height of 2000 px gives a
        // container height of (int)(2000 * 0.70) = 1400. A value that fails to parse is logged,
        // and the container keeps its default size.
        String heightScale = madContext.getParam("x-heightScale");
        /*重置视窗高度部分*/
        if(!TextUtils.isEmpty(heightScale)){
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels; //可见区域高度
            try {
                double scale = Double.parseDouble(heightScale.replace("%",""))*0.01;
                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(screenHeight*(1.0D-scale)));
                this.rootContainer.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName()+"--[processXContainerHeight]-- x-heightScale:" + heightScale + " scale:" + screenHeight + ", ex:" + e.getMessage());
            }
        }
    }


    /**
     * 是否设置安全标识，防止截屏
     */
    private void applySecureFlag(){
        // Either the page parameter x-secure or the client-secure value from secure storage, each
        // exactly "yes", blocks screenshots.
        if("yes".equals(madContext.getParam("x-secure"))
                || "yes".equals(madContext.secureGetString("client-secure"))){
            MADPLogger.d("client-secure " + madContext.secureGetString("client-secure"));
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 添加占位图
     */
    private void addPlaceHolderComponent() {
        if (placeHolderImage == null) {
            placeHolderImage = new ImageView(activityRef.get());
            placeHolderImage.setTag(placeHolderTag);
        }

        // It goes into the window's content view, the parent setContentView gave rootContainer.
        // Being added after it, it draws on top of the page.
        ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // A reload before the first render removed it finds it still there.
        if (placeHolderImage.getParent() == null) {
            contentView.addView(placeHolderImage);
        }
    }


    /**
     * 移除占位图
     */
    private void removePlaceHolderComponent() {
        ViewGroup contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The lookup uses the current tag. The tag on the view is only the one it got when
        // created.
        if (contentView.findViewWithTag(placeHolderTag) != null) {
            MADPLogger.d("removePlaceHolderComponent:执行删除imageView");
            contentView.removeView(placeHolderImage);
        }
    }

    private void loadBundle(final String url) {

        // No retry limit: it checks again every 1000 ms until the engine reports it is
        // initialized.
        if (!WXSDKEngine.isInitialized()) {
            MADPLogger.d(TranslucentWithHeightActivity.class.getSimpleName(), "loadWXfromService() wait WXSDKEngine init complete...");
            taskScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBundle(url);
                }
            }, 1000);
        } else {
            renderBundle(url);
        }
    }

    /**
     * 配置沉浸式状态栏
     */
    private void configureImmersionBar(){
        ImmersionBar immersionBar = ImmersionBar.with(this);
        /*配置底部导航条*/
        if("yes".equals(madContext.getParam("x-navigationBarEnable"))){
            immersionBar.navigationBarEnable(true);
            immersionBar.navigationBarColor(madContext.getParam("x-navigationBarColor"));
            // An alpha that fails to parse falls back to 0.0f.
            immersionBar.navigationBarAlpha(NumberParser.parseFloatOr(madContext.getParam("x-navigationBarAlpha"), 0.0f));
        }else{
            immersionBar.navigationBarEnable(false); //不显示底部导航条则更新配置
        }
        immersionBar.keyboardEnable(true);/*配置软键盘模式下相关高度变化*/
        /*全屏化，判断状态栏沉浸并改变字体颜色*/
        if("yes".equals(madContext.getParam("x-fullscreen"))){
            immersionBar.transparentStatusBar();
            immersionBar.fitsSystemWindows(false);
        }else{
            immersionBar.statusBarColor("#ffffff");
            immersionBar.fitsSystemWindows(true);
        }
        // Dark status-bar text is the default. Only the exact value "no" switches to light text.
        if("no".equals(madContext.getParam("x-statusBarDarkFont"))){
            //浅色字体
            immersionBar.flymeOSStatusBarFontColor("#ffffff");
            immersionBar.statusBarDarkFont(false,0.2f);
        }else{
            //深色字体
            immersionBar.flymeOSStatusBarFontColor("#000000");
            immersionBar.statusBarDarkFont(true,0.2f);
        }
        // Nothing set above takes effect until init applies it.
        immersionBar.init();
    }

    @Override
    public void onResult(Object inputTag) {

        // Only a placeholder image created after this call gets the new tag.
        placeHolderTag = inputTag;
    }

    /**
     * 渲染wxpage
     *
     * @param url
     */
    private void renderBundle(String url) {
        // The old instance is destroyed, but its RenderContainer stays in rootContainer, and each
        // render appends a new one.
        if (weexInstance != null) {
            weexInstance.destroy();
        }

        RenderContainer renderContainer = new RenderContainer(this);
        rootContainer.addView(renderContainer);

        weexInstance = new WXSDKInstance(this);
        weexInstance.setRenderContainer(renderContainer);
        weexInstance.registerRenderListener(this);
        weexInstance.setNestedInstanceInterceptor(this);
        weexInstance.setBundleUrl(url);
        weexInstance.setTrackComponent(true);
        // The instance gets its create lifecycle step before rendering starts.
        weexInstance.onActivityCreate();

        // Renders asynchronously with APPEND_ASYNC. The class name serves as the page name, with
        // no options and no initial JSON data.
        weexInstance.renderByUrl(TranslucentWithHeightActivity.class.getSimpleName(), url, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
