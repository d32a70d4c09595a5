/*
 * Static entry point of the SDK: every initEnvironment overload ends in initMADP, which sets
 * logging, the router, the CoreController listeners and the HTTP adapter, then builds the shared
 * Environ of device and app keys. initMADP then starts two pool tasks. One creates the
 * ServiceWorker. The other waits for a current Activity and then feeds worker events to
 * CoreController forever. Most other methods delegate to the volatile serviceWorker field: actions
 * that must not be lost start a thread that polls until the field is set, while queries return a
 * fixed default while it is still null.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.adapter.IWXHttpAdapter;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.IExternalApi;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.controller.CoreController;
import tech.belnevex.core.crash.ExceptionCallback;
import tech.belnevex.core.crash.ExceptionGuard;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.http.HttpAdapterInitializer;
import tech.belnevex.core.interfaces.FatalErrorListener;
import tech.belnevex.core.interfaces.UpdateErrorListener;
import tech.belnevex.core.resindex.ResourcIndexingListener;
import tech.belnevex.core.utils.AppInitializer;
import tech.belnevex.core.utils.EnvironmentConfig;
import tech.belnevex.core.utils.MADConfig;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.weexsupport.utils.DeviceInfoUtils;

import worker.ApiResponse;
import worker.Communication;
import worker.CustomEncryptioner;
import worker.EnvOption;
import worker.Environ;
import worker.Event;
import worker.Resource;
import worker.ServiceWorker;
import worker.Worker;

/**
 * 环境初始化引擎
 * 功能：
 * 1、负责SDK的初始化
 * 2、负责业务跳转等路由服务
 */
public final class Engine {


    /**
     * Only static members are used, so instances are blocked.
     */
    private Engine() {
    }


    // 是否使用了同步加载模式
    private static boolean useSyncLaunchModel = false;

    // 自定义埋点服务器URL地址
    private static String countlyServer;

    // 持久化Worker通信的对象
    private static volatile ServiceWorker serviceWorker = null;


    /**
     * Built once per initMADP run. getServiceWorker, the worker-creation task and the event loop
     * all read it, and it is null until initialization runs.
     */
    private static Environ env;

    /**
     * Application context saved by initMADP. startBurialPointWithHost reads it to initialize
     * Countly, so that must not run before initialization.
     */
    private static Context context;
    /**
     * Plain holder exposed through setBundle and getBundle; nothing else in this class reads it.
     */
    private static Bundle mBundle = null;

    // 保证调用getServiceWorker()方法时对象不为null
    public static ServiceWorker getServiceWorker() {
        // Creates a worker from env on demand when the init task has not stored one yet;
        // initWorkerEnv later assigns the field unconditionally, so the object returned here may
        // be replaced.
        if (serviceWorker == null) {
            serviceWorker = Worker.newServiceWorker(env);
        }
        return serviceWorker;
    }

    /**
     * 监控MADP生命周期的 Callbacks
     */
    private static final LifecycleTracker mCallbacks = new LifecycleTracker(null);

    /**
     * 判断是否是 是否需要用户自行定义FatalErrorCallback
     */
    private static boolean mIsFatalErrorDialogCustom = false;

    /**
     * 判断是否需要用户自行定义UpdateErrorDialog
     */
    private static boolean mIsUpdateErrorDialogCustom = false;
    /**
     * 判断是否是 是否需要用户自行定义 mIsResIndexCustom
     */
    private static boolean mIsResIndexCustom = false;
    /**
     * 判断是否是 灰度环境 默认为false
     */
    private static boolean mIsGrayCustom = false;
    /**
     * 是否打印日志标识字段
     */
    private static boolean openLog;

    /**
     * Copied into env as "registry_url" only during initMADP and only when non-empty, so
     * setRegistryPath has to be called before initEnvironment to take effect.
     */
    private static String registryPath; //上传注册表路径

    /**
     * Copied into env as "central_backup" under the same rule as registryPath: set it before
     * initEnvironment, and an empty value is skipped.
     */
    private static String centralUrl; //上传central_backup


    /**
     * 区别MADP业务容器的crash
     *
     * @param key   -
     * @param value -
     */
    public static void initCQBConfig(Application mainApplication, String key, String value) {
    }


    /**
     * Runs only when config.isOpenCockroach() is true. The previous default handler is read before
     * ExceptionGuard.install, so the black-screen callback can still hand errors to it.
     */
    private static void initCockroach(final Application mainApplication) {
        MADPLogger.d("Engine::initCockroach");
        // 安装 Crash （捕捉应用层Crash）
        final Thread.UncaughtExceptionHandler sysExcepHandler = Thread.getDefaultUncaughtExceptionHandler();
        ExceptionGuard.install(mainApplication.getApplicationContext(), new ExceptionCallback() {

            @Override
            protected void onUncaughtExceptionHappened(Thread thread, Throwable throwable) {
                // Only logs and prints; unlike the black-screen case, the exception is not
                // forwarded to the saved system handler.
                MADPLogger.e("Engine::onUncaughtExceptionHappened");
                throwable.printStackTrace();
            }

            @Override
            protected void onBandageExceptionHappened(Throwable throwable) {
                MADPLogger.e("Engine::onBandageExceptionHappened");
                // 捕捉到的警告或错误
                throwable.printStackTrace();
            }

            // Entering safe mode triggers no action here.
            @Override
            protected void onEnterSafeMode() {
            }

            @Override
            protected void onMayBeBlackScreen(Throwable throwable) {
                MADPLogger.d("Engine::onMayBeBlackScreen");
                // 捕捉黑屏异常
                Thread mainThread = Looper.getMainLooper().getThread();
                // Wraps the suspected black screen in a new RuntimeException and passes it,
                // together with the main thread, to the handler that was the default before
                // install. The system's crash path then handles it instead of the guard absorbing
                // it.
                sysExcepHandler.uncaughtException(mainThread, new RuntimeException("black screen"));
            }
        });
    }


    /**
     * 初始化MADP环境
     * 特别强调调用时机 : 在Application的onCreate()方法中调用即可
     */
    @Deprecated
    public static void initEnvironment(Application mainApplication) {
        // The deprecated overloads only fill defaults and delegate. For example,
        // initEnvironment(app) goes to (app, true, null), then (app, true, "", cb), then (app,
        // true, true, "", 0, cb), and ends in the nine-argument form with usePortService false,
        // SYNC and a null adapter.
        initEnvironment(mainApplication, true, null);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, true, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, "", initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, String httpProxy, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, true, httpProxy, 0, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, boolean openCockroach, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, openCockroach, "", 0, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, int grayFlag, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, true, "", grayFlag, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, boolean openCockroach, boolean usePortService, InitEnvCallback initEnvCallback) {
        // The only short overload that passes usePortService through; the others pass false.
        initEnvironment(mainApplication, openLog, openCockroach, usePortService, MADConfig.LaunchModel.SYNC, "", 0, null, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, boolean openCockroach, MADConfig.LaunchModel launchModel, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, openCockroach, false, launchModel, "", 0, null, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, boolean openCockroach, String httpProxy, int grayFlag, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, openCockroach, false, MADConfig.LaunchModel.SYNC, httpProxy, grayFlag, null, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, boolean openCockroach, boolean usePortService, MADConfig.LaunchModel launchModel, String httpProxy, int grayFlag, InitEnvCallback initEnvCallback) {
        initEnvironment(mainApplication, openLog, openCockroach, usePortService, launchModel, httpProxy, grayFlag, null, initEnvCallback);
    }

    @Deprecated
    public static void initEnvironment(Application mainApplication, boolean openLog, boolean openCockroach, boolean usePortService, MADConfig.LaunchModel launchModel, String httpProxy, int grayFlag, IWXHttpAdapter adapter, InitEnvCallback initEnvCallback) {

        // Each legacy argument maps to one builder setter. A null adapter reaches
        // HttpAdapterInitializer as the custom adapter.
        EnvironmentConfig config = new EnvironmentConfig.Builder()
                .setOpenLog(openLog)
                .setOpenCockroach(openCockroach)
                .setUsePortService(usePortService)
                .setLaunchModel(launchModel)
                .setHttpProxy(httpProxy)
                .setGrayFlag(grayFlag)
                .setCustomHttpAdapter(adapter)
                .build();
        initEnvironment(mainApplication, config, initEnvCallback);
    }

    /**
     * 初始化MADP环境
     * 特别强调调用时机 : 在Application的onCreate()方法中调用即可
     */
    public static void initEnvironment(Application mainApplication, EnvironmentConfig config, InitEnvCallback initEnvCallback) {

        // System.out is used because the logger's debug flag is only set later, in initMADP.
        System.out.println("Engine::Environment:" + config.toString());
        // With verification on, initialization runs only in the process whose name equals the
        // package name. Secondary processes skip everything, including initEnvCallback.
        if (config.isNeedVerifyProcessInfo()) {
            System.out.println("Engine::getPackageName:" + mainApplication.getPackageName());
            // Name of the current process, looked up by its pid.
            String clientProcessName = VersionUtils.getProcessName(android.os.Process.myPid());
            System.out.println("Engine::clientProcessName:" + clientProcessName);
            if (mainApplication.getPackageName().equals(clientProcessName)) {
                initMADP(mainApplication, config, initEnvCallback);
            }
        } else {
            initMADP(mainApplication, config, initEnvCallback);
        }
    }

    private static void initMADP(final Application mainApplication, final EnvironmentConfig config, InitEnvCallback initEnvCallback) {
        // configUsePortService keeps the requested value; usePortService holds the effective one,
        // which is forced to true below API 21 (LOLLIPOP).
        MADConfig.configUsePortService = config.isUsePortService();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MADConfig.usePortService = true;
        } else {
            MADConfig.usePortService = config.isUsePortService();
        }
        // Stored before anything else uses it, so later Countly setup and the VersionUtils calls
        // below have a context.
        context = mainApplication.getApplicationContext();

        openLog = config.isOpenLog();
        // Set before getSDKBuildVersion, so that method's debug lines follow the openLog flag.
        MADPLogger.setIsDebug(openLog);
        //版本号
        getSDKBuildVersion(mainApplication);
        Router.sharedRouter().setContext(mainApplication.getApplicationContext());
        // The tracker is registered now without a worker; initWorkerEnv supplies the worker once
        // the background task creates it.
        mainApplication.registerActivityLifecycleCallbacks(mCallbacks);

        //设置MADP启动方式，未设置时默认为同步模式
        MADConfig.LaunchModel launchModel = config.getLaunchModel();
        // A null launch model counts as SYNC, so useSyncLaunchModel is true both for SYNC and when
        // no model is set.
        launchModel = launchModel == null ? MADConfig.LaunchModel.SYNC : launchModel;
        useSyncLaunchModel = MADConfig.LaunchModel.SYNC.equals(launchModel);

        // 先调用重置
        CoreController.getInstance().reset();

        // The default fatal-error listener is installed only if initFatalErrorListener was not
        // called before this point.
        if (!mIsFatalErrorDialogCustom) {
            CoreController.getInstance().setFatalErrorListener(false, null);
        }

        // grayFlag 为 0 时不使用自定义灰度条
        if (config.getGrayFlag() == 0) {
            // A grayFlag of 0 clears the gray flag and installs the default UI. Any other value
            // only sets mIsGrayCustom, so initGrayListener works only when it is called after
            // this, in a run with a nonzero grayFlag.
            mIsGrayCustom = false;
            CoreController.getInstance().setGrayUIListener(false, null);
        } else {
            mIsGrayCustom = true;
        }
        // 同步模式下
        if (useSyncLaunchModel && !mIsResIndexCustom) {
            // In SYNC mode without a custom listener, a null indexing listener is set. In other
            // modes nothing is set here.
            CoreController.getInstance().setResIndexingListener(null);
        }
        // 默认使用MADP自定义的UpdateErrorDialog
        if (!mIsUpdateErrorDialogCustom) {
            // As with fatal errors, the default update-error listener is used unless
            // initUpdateErrorListener was called first.
            CoreController.getInstance().setUpdateErrorListener(false, null);
        }

        // Installs the HTTP adapter; the custom adapter from the config may be null.
        HttpAdapterInitializer

                .create(mainApplication, config.getCustomHttpAdapter())

                .init();

        // default map
        Router.sharedRouter().map("weex", WeexActivity.class);
        // Built-in route keys; registerModule adds further keys to the same shared Router.
        Router.sharedRouter().map("translucent", TranslucentActivity.class);
        Router.sharedRouter().map("heightScale", TranslucentWithHeightActivity.class);
        Router.sharedRouter().map("web", WebActivity.class);
        // Runs synchronously before the Environ and the worker exist. Code inside doInitFinish
        // gets defaults from query methods such as getAuthToken; the waiting setters such as
        // sessionSetString still work.
        if (initEnvCallback != null) {
            initEnvCallback.doInitFinish();
        }

        String dataDir = mainApplication.getApplicationContext().getFilesDir().toString();
        String cacheDir = mainApplication.getApplicationContext().getCacheDir().toString();
        // The temp directory is given the same path as the cache directory.
        String tmpDir = mainApplication.getApplicationContext().getCacheDir().toString();

        // EnvOption answers the three device-identity keys only when config.isNeedDeviceID() is
        // true, passing the value of serviceWorker at call time. Every other key, and every denied
        // request, gets an empty string.
        env = Worker.newEnviron(new EnvOption() {
            @Override
            public String get(String key) {
                MADPLogger.d("Engine::js call special env is " + key);
                if (key.equals("DeviceID") || key.equals("IDFA") || key.equals("UniqueID")) {
                    // 增加权限管理
                    if (config.isNeedDeviceID()) {
                        return DeviceInfoUtils.getDeviceID(mainApplication.getApplicationContext(), serviceWorker);
                    } else {
                        MADPLogger.d("Engine::未授权无法获取DeviceID");
                        return "";
                    }
                } else {
                    return "";
                }
            }
        });
        env.setEnv("DataDir", dataDir);
        env.setEnv("CacheDir", cacheDir);
        env.setEnv("TmpDir", tmpDir);
        // Stored as the lower-cased string of the resolved launch model.
        env.setEnv("launchModel", launchModel.toString().toLowerCase());
        env.setEnv("versionName", VersionUtils.getVersionName(context));
        env.setEnv("versionCode", VersionUtils.getVersionCode(context));
        env.setEnv("OSType", "android");
        env.setEnv("Brand", Build.BRAND);
        env.setEnv("OSVersion", Build.VERSION.RELEASE);
        // String form of the API level, taken from the legacy Build.VERSION.SDK field.
        env.setEnv("OSVersionCode", String.valueOf(Build.VERSION.SDK));
        env.setEnv("DeviceModel", Build.MODEL);
        // Android手机：Phone，Android平板：PAD
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits of screenLayout. LARGE (3) and XLARGE (4) give "Android PAD";
        // UNDEFINED (0), SMALL (1) and NORMAL (2) give "Android Phone".
        String deviceType = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Android PAD" : "Android Phone";
        env.setEnv("DeviceType", deviceType);

        env.setEnv("OperatorNumber", DeviceInfoUtils.getNetworkOperatorInfo(context));//获取运营商信息
        env.setEnv("OpenLog", config.isOpenLog() ? "true" : "false");
        env.setEnv("ApplicationID", mainApplication.getApplicationContext().getPackageName());
        env.setEnv("PackageName", mainApplication.getApplicationContext().getPackageName());

        // A null proxy is stored as an empty string, so the key is always present.
        env.setEnv("httpProxy", config.getHttpProxy() == null ? "" : config.getHttpProxy());

        env.setEnv("usePortService", MADConfig.usePortService ? "true" : "false");
        // Optional keys are added only when their setters were called with non-empty values before
        // this run.
        if (!TextUtils.isEmpty(registryPath)) {
            env.setEnv("registry_url", registryPath);
        }
        if (!TextUtils.isEmpty(centralUrl)) {
            env.setEnv("central_backup", centralUrl);
        }

        // The crash guard is installed after the Environ is filled, and only on request.
        if (config.isOpenCockroach()) {
            Engine.initCockroach(mainApplication);
        }

        AppInitializer.init(mainApplication);

        // Both tasks use THREAD_POOL_EXECUTOR. This one never returns once the event loop starts,
        // so on the serial executor the worker-creation task queued after it would never run.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MADPLogger.d("Engine::loopeWorkerEvent::sync model");
                Activity curActivity;
                // Polls every 20 ms until some Activity is current, so event handling starts only
                // after the first screen exists.
                while (true) {
                    curActivity = AppManagerDelegate.getInstance().currentActivity();
                    MADPLogger.d("Engine", "syncStart wait activity=" + curActivity);
                    if (curActivity != null) {
                        break;
                    } else {
                        try {
                            // An interrupt is only printed; the wait loop goes on.
                            Thread.sleep(20L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Blocks this pool thread for the rest of the process.
                loopeWorkerEvent(mainApplication);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        /* 调用initWorkerEnv */
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MADPLogger.d("Engine::initWorkerEnv::params = [" + voids + "]");
                // Creates the worker from the Environ filled above. Every thread in this class
                // that polls serviceWorker is waiting for this step.
                Engine.initWorkerEnv(env);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The assignment goes to a volatile field, so the polling threads in the other methods see it.
     * The lifecycle tracker gets the same instance.
     */
    private static void initWorkerEnv(Environ environ) {
        serviceWorker = Worker.newServiceWorker(environ);
        mCallbacks.setServiceWorker(serviceWorker);
    }

    /**
     * 循环获取worker中的event，并处理
     *
     * @param mainApplication
     */

    private static void loopeWorkerEvent(Application mainApplication) {

        // Endless dispatch loop. A null event is skipped at once, and an exception from any single
        // event is printed without ending the loop.
        while (true) {
            try {
                Event cmd = Worker.eventGet();
                if (cmd == null) {
                    continue;
                }
                // The count goes up once per non-null event, before handling, so events whose
                // handling throws are still counted.
                CoreController.getInstance().setEventCount(CoreController.getInstance().getEventCount() + 1);

                MADPLogger.i("New Event: ", cmd.getCommand());
                MADPLogger.i("Command Module: ", cmd.getModule());
                MADPLogger.i("Command Name: ", cmd.getName());
                MADPLogger.i("Command Path: ", cmd.getPath());
                MADPLogger.i("Command Tag: ", cmd.getTag());

                // Passes the current worker and Environ to the controller along with the command.
                CoreController.getInstance().handleEvent(mainApplication, serviceWorker, cmd, env);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 为模块注册回调，用于模块使用SDK中的环境资源（不建议使用，特殊场景才使用）
     *
     * @param module   - 模块名
     * @param callback - 回调
     */
    public static void registerModule(String module, Router.RouterCallback callback) {
        // Maps the module name to a callback instead of an Activity, in the same Router as the
        // built-in routes.
        Router.sharedRouter().map(module, callback);
    }

    /**
     * 为模块注册界面，用于模块的展示
     *
     * @param module   - 模块名
     * @param activity - 界面
     */
    public static void registerModule(String module, Class<? extends Activity> activity) {
        // Same route table as the built-in routes; reusing a key passes it to Router.map again.
        Router.sharedRouter().map(module, activity);
    }

    /**
     * 设置自定义的fatalErrorListener
     */
    public static void initFatalErrorListener(FatalErrorListener fatalErrorListener) {
        // Applies right away and sets the flag, so any later initMADP keeps this listener instead
        // of installing the default.
        CoreController.getInstance().setFatalErrorListener(true, fatalErrorListener);
        mIsFatalErrorDialogCustom = true;
    }

    /**
     * 自定义灰度条
     *
     * @param grayUIListener - 灰度接口
     */
    public static void initGrayListener(GrayUIListener grayUIListener) {
        // Ignored unless the last initMADP ran with a nonzero grayFlag; before initialization the
        // flag is still false, so an early call has no effect.
        if (mIsGrayCustom) {
            CoreController.getInstance().setGrayUIListener(true, grayUIListener);
        }
    }

    /**
     * 初始化资源索引监听器，SYNC=false 时 ，默认不初始化监听器
     *
     * @param resourcIndexingListener - 接口
     */
    public static void initResIndexListener(ResourcIndexingListener resourcIndexingListener) {
        // Applied in every launch mode; the flag only stops initMADP from replacing it with null
        // in SYNC mode.
        CoreController.getInstance().setResIndexingListener(resourcIndexingListener);
        mIsResIndexCustom = true;
    }

    /**
     * 内部初始化时候需要判定用户是否需要自定义UpdateErrorDialog
     */
    public static void initUpdateErrorListener(UpdateErrorListener updateErrorListener) {
        // Takes effect now; the flag makes later initMADP runs skip the default listener.
        CoreController.getInstance().setUpdateErrorListener(true, updateErrorListener);
        mIsUpdateErrorDialogCustom = true; // 供初始化时判定是否使用自定义UpdateErrorDialog
    }

    /**
     * 获取当前用户授权码
     */
    public static String getAuthToken() {
        // Returns an empty string until the worker exists.
        String authToken = "";
        if (serviceWorker != null) {
            authToken = serviceWorker.getAuthToken();
        }
        MADPLogger.d("Engine::" + "authToken isEmpty=" + TextUtils.isEmpty(authToken));
        return authToken;
    }

    /**
     * 通过hostname获取ip地址
     *
     * @return - IP
     */
    public static String getDNS(String hostname) {
        if (serviceWorker != null) {
            return serviceWorker.getDNS(hostname);
        }
        return "0.0.0.0";
    }

    /**
     * 本地资源接口
     */
    public static ApiResponse resourceApi(String url, String method, String body, Map<String, String> header, boolean redirectOff) {
        MADPLogger.d("NetWork::resourceApi::url = [" + url + "], method = [" + method + "], body = [" + body + "], needRedirect = [" + redirectOff + "]");
        // A non-null map from the caller is changed in place. Missing keys are filled in: the
        // token from getAuthToken, and "web" as stage-type. Before the worker exists, an empty map
        // becomes a JSON object whose token entry is an empty string.
        if (header == null) {
            header = new HashMap<>();
        }
        if (!header.containsKey("X-AuthToken-Local")) {
            header.put("X-AuthToken-Local", Engine.getAuthToken());
        }
        if (!header.containsKey("stage-type")) {
            header.put("stage-type", "web");
        }
        // The map is turned into a JSON object string with fastjson and passed to the string
        // overload.
        return resourceApi(url, method, body, JSON.toJSONString(header), redirectOff);
    }

    /**
     * 本地资源接口
     */
    public static ApiResponse resourceApi(String url, String method, String body, String header, boolean redirectOff) {
        MADPLogger.d("NetWork::resourceApi::url = [" + url + "], method = [" + method + "], body = [" + body + "], needRedirect = [" + redirectOff + "]");
        // Returns null instead of a response when the worker is missing, so callers must check for
        // null.
        if (serviceWorker != null) {
            ApiResponse apiResponse = serviceWorker.resourceApi(url, method, body, header, redirectOff);
            // An empty header string is passed through setHeader with an empty name and value
            // before logging and returning.
            if (TextUtils.isEmpty(apiResponse.getHeader())) {
                apiResponse.setHeader("", "");
                MADPLogger.d("NetWork::resourceApi::response:: headers is null");
            }
            MADPLogger.d("NetWork::resourceApi::response::" + "url = [" + url + "], stateCode = [" + apiResponse.getCode() + "], header = [" + apiResponse.getHeader() + "], body = [" + apiResponse.getBody() + "]");
            return apiResponse;
        } else {
            return null;
        }
    }

    /**
     * 获取映射后的URL
     */
    public static String getMappedUrl(String params) {
        // An empty string, together with an error log, signals that no worker exists.
        if (serviceWorker != null) {
            return serviceWorker.getMappedUrl(params);
        } else {
            MADPLogger.e("ServiceWorker is null");
            return "";
        }

    }

    /**
     * 设置Session中设置一个键值对的全局变量
     *
     * @param key
     */
    public static void sessionSetString(final String key, final String value) {
        // Runs on a new thread that polls every 50 ms until the worker exists, so values set early
        // are applied later and not dropped. Two calls in a row run on separate threads, so the
        // order in which they are applied is not fixed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::sessionSetString::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(50);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::sessionSetString::error:" + e.getMessage());
                    }
                }
                serviceWorker.sessionSetString(key, value);
            }
        });
        thread.start();

    }

    /**
     * 在Session中获取一个键值对的全局变量
     *
     * @param key
     * @return
     */
    public static String sessionGetString(String key) {
        // Returns null while there is no worker. A read right after sessionSetString may miss the
        // value, because the write is asynchronous.
        if (serviceWorker != null) {
            return serviceWorker.sessionGetString(key);
        }
        return null;
    }

    /**
     * 设置全局变量，存在secure区域
     *
     * @param key
     */
    public static void secureSetString(final String key, final String value) {
        // Same deferred pattern as sessionSetString: a 50 ms poll until the worker exists, then
        // the write, on its own thread each time.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::secureSetString::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(50);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::secureSetString::error:" + e.getMessage());
                    }
                }
                serviceWorker.secureSetString(key, value);
            }
        });
        thread.start();

    }

    /**
     * 获取secure区域的全局变量
     *
     * @param key
     * @return
     */
    public static String secureGetString(String key) {

        // Returns null while there is no worker, and may miss a write that is still pending.
        if (serviceWorker != null) {
            return serviceWorker.secureGetString(key);
        }
        return null;
    }

    /**
     * 启动ServiceWorker并初始化埋点
     */
    public static void startup() {
        // Polls every 500 ms until the worker exists, starts it, then reads the central "app_info"
        // JSON to configure analytics. Missing JSON keys give empty strings and false.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::startup::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::startup::error:" + e.getMessage());
                    }
                }
                serviceWorker.startup();

                String appInfo = serviceWorker.getCentralString("app_info");
                if (!TextUtils.isEmpty(appInfo)) {

                    MADPLogger.d("central appInfo is loaded");
                    try {
                        JSONObject jsondata = new JSONObject(appInfo);
                        String client_id = jsondata.optString("client_id");
                        String app_id = jsondata.optString("app_id");
                        String behavior_url = jsondata.optString("behavior_url");
                        boolean behavior_encryptmode = jsondata.optBoolean("behavior_encryptmode");
                        String app_secretkey = jsondata.optString("app_secretkey");

                        // If the JSON cannot be parsed, this call is skipped and analytics are not
                        // started.
                        Engine.startBurialPointWithHost(behavior_url, client_id, app_id, app_secretkey, behavior_encryptmode);
                        MADPLogger.d("url = " + behavior_url + " appid = " + app_id + " clientId = " + client_id + " behaviorEncryptMode = " + behavior_encryptmode);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MADPLogger.e("central appInfo is null");
                    // With no app_info, the empty host makes startBurialPointWithHost fall back to
                    // a host stored earlier by the one-argument overload; if none was stored,
                    // Countly is not initialized.
                    Engine.startBurialPointWithHost("", "", "", "", false);
                }
            }

        });
        thread.start();
    }

    /**
     * 清理本地的缓存数据
     */
    public static void clearCache() {
        // Waits for the worker with a 500 ms poll, then logs the long value that clearCache
        // returns.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::clearCache::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::clearCache::error:" + e.getMessage());
                    }
                }
                long result = serviceWorker.clearCache();
                MADPLogger.d("Engine::clearCache::result:" + result);
            }
        });
        thread.start();
    }

    /**
     * 清除本地所有数据的内容
     */
    public static void clearData() {
        // Same wait-then-act pattern as clearCache; the caller returns at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::clearData::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::clearData::error:" + e.getMessage());
                    }
                }
                serviceWorker.clearData();
            }
        });
        thread.start();

    }

    /**
     * 异步注册客户端API
     *
     * @param communication
     */
    public static void registryCommunication(final Communication communication) {
        // Does not wait for the worker: the static Worker call runs on a new thread, and the
        // caller returns at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Worker.registryCommunication(communication);
                MADPLogger.d("Engine registryCommunication is done...");

            }
        });
        thread.start();
    }

    /**
     * 资源注册
     *
     * @param resource
     */
    public static void registryResource(final Resource resource) {
        // Same as registryCommunication: a static call on its own thread, with no worker wait.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Worker.registryResource(resource);
                MADPLogger.d("Engine registryResource is done...");
            }
        });
        thread.start();

    }


    /**
     * Returns 1 when there is no worker; any other value comes from the worker.
     */
    public static long refreshCentral() {
        if (serviceWorker != null) {
            return serviceWorker.refreshCentral();
        }
        return 1L;
    }

    public static long refreshRepo(String repoName) {

        if (serviceWorker != null) {
            // A null repo name is sent as an empty string.
            if (repoName == null) {
                repoName = "";
            }
            return serviceWorker.refreshRepo(repoName);
        }
        return 1L;
    }

    /**
     * 获取worker的代理信息
     */
    public static int proxyGetPort() {
        // Calls the worker directly, so initWorkerEnv must have run first. The long port is
        // narrowed to int; any TCP port from 0 to 65535 fits.
        return (int) serviceWorker.proxyGetPort();

    }

    /**
     * Also requires the worker to exist, as there is no null check here.
     */
    public static String proxyGetAddress() {
        return serviceWorker.proxyGetAddress();

    }

    /**
     * Same precondition as proxyGetAddress: the worker must already exist.
     */
    public static String proxyGetHost() {
        return serviceWorker.proxyGetHost();

    }

    /**
     * 启动指定的阶段，在单独的线程中完成
     *
     * @param stageId
     */
    public static void launchStage(final String stageId) {

        // Polls every 500 ms until the worker exists, then launches the stage on that thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::launchStage::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::launchStage::error:" + e.getMessage());
                    }
                }
                serviceWorker.launchStage(stageId);
            }
        });
        thread.start();

    }



    /**
     * 获取SDK编译版本的方法
     */

    private static void getSDKBuildVersion(Context context) {
        // Loads a Properties file from the raw resource and prints build.number if present. A
        // missing key or any read error is only logged, so initialization continues. The
        // permission reminder is logged in every case.
        Properties pro = new Properties();
        try {
            Resources resource = context.getResources();
            InputStream inputStream = resource.openRawResource(R.raw.madpversion);
            pro.load(inputStream);
            if (pro.containsKey("build.number")) {
                System.out.println("SDK Build Number: " + pro.getProperty("build.number"));
            } else {
                MADPLogger.d("Engine::BuildVersion::无版本标识(版本号自359开始添加)");
            }

        } catch (Exception e) {
            MADPLogger.d("Engine::BuildVersion::异常(版本号自359开始添加)::ex:" + e.getMessage());
        }

        MADPLogger.d("请注意：为保证SDK清单文件中权限最小化输出，除了基础权限外，其他权限均需要应用层手动添加到对应清单文件（AndroidManifest.xml）中，具体请参阅SDK中的清单文件！");

    }

    /**
     * 初始化自定义埋点URL
     *
     * @param host - 目标地址
     */
    public static void startBurialPointWithHost(String host) {
        // Only stores the host. Countly is started later by the five-argument overload, which
        // falls back to this host when it gets an empty one.
        countlyServer = host;
        MADPLogger.d("Magician--[Engine:startBurialPointWithHost]--host: = " + host);

    }

    public static void startBurialPointWithHost(String host, String clientId, String appId, String appSecret, final boolean behaviorEncryptMode) {
        // 注册回调，可以加密埋点的数据
        if (Countly.sharedInstance().getExternalApi() == null) {
            Countly.sharedInstance().bindExternalApi(new IExternalApi() {

                @Override
                public boolean enableEncryptMode() {
                    return behaviorEncryptMode;
                }

                @Override
                public String encrypt(String content) {
                    try {
                        // On failure encrypt returns null instead of throwing.
                        return Worker.aesEncrypt(content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

            });
        } else {
            MADPLogger.d("Countly", "应用层自定义加密配置");
        }

        // An explicit host takes precedence over countlyServer. When both are empty, Countly is not
        // initialized, though the external API may already be bound.
        if (!TextUtils.isEmpty(host)) {
            MADPLogger.d("Countly", "Magician--[Engine:startBurialPointWithHost]--host:" + host + " ,isOpenLog:" + openLog);

            try {
                // DeviceID comes from the worker's environment, so the worker must exist here;
                // startup guarantees that before calling.
                Countly.sharedInstance().init(Engine.context, host, Engine.context.getPackageName(), clientId, appId, appSecret, serviceWorker.envGet("DeviceID"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Countly.sharedInstance().setLoggingEnabled(openLog);
            Countly.sharedInstance().setHttpPostForced(true);
            Countly.sharedInstance().setDisableUpdateSessionRequests(true);
            Countly.sharedInstance().enableCrashReporting();
        } else if (!TextUtils.isEmpty(countlyServer)) {
            // Used only when no explicit host was given. The settings after it match those of the
            // host branch.
            Countly.sharedInstance().init(Engine.context, countlyServer, Engine.context.getPackageName(), clientId, appId, appSecret, serviceWorker.envGet("DeviceID"));
            Countly.sharedInstance().setLoggingEnabled(openLog);
            Countly.sharedInstance().setHttpPostForced(true);
            Countly.sharedInstance().setDisableUpdateSessionRequests(true);
            Countly.sharedInstance().enableCrashReporting();

        }
    }



    /**
     * Polls every 500 ms until the worker exists, then registers on that thread; the caller
     * returns at once.
     */
    public static void registryCustomEncryption(final CustomEncryptioner customEncryptioner, final int encryptionType) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (serviceWorker == null) {
                    try {
                        MADPLogger.d("Engine::registryCustomEncryption::waiting ServiceWorker newServiceWorker");
                        Thread.sleep(500);
                    } catch (Exception e) {
                        MADPLogger.d("Engine::registryCustomEncryption::error:" + e.getMessage());
                    }
                }
                serviceWorker.registryCustomEncryption(customEncryptioner, encryptionType);
            }
        });
        thread.start();
    }

    /**
     * Does not wait for the worker. If cancel follows registryCustomEncryption before the worker
     * exists, it finds null and does nothing, and the registration still applies once its thread
     * resumes.
     */
    public static void cancelCustomEncryption() {
        if (serviceWorker != null) {
            MADPLogger.d("Engine::cancelCustomEncryption");
            serviceWorker.cancelCustomEncryption();
        } else {
            MADPLogger.d("Engine::cancelCustomEncryption::worker is null");
        }


    }

    /**
     * Stores the bundle for later getBundle calls; this class does not read it otherwise.
     */
    public static void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public static Bundle getBundle() {
        return mBundle;
    }

    /**
     * Read only in initMADP, so a change after initialization does not reach the current Environ.
     */
    public static void setCentralUrl(String centralUrl) {
        Engine.centralUrl = centralUrl;
    }

    /**
     * Same timing rule as setCentralUrl: it takes effect on the next initMADP run.
     */
    public static void setRegistryPath(String registryPath) {
        Engine.registryPath = registryPath;
    }

    /**
     * Called at most once per initMADP run, on the thread that called initEnvironment, after the
     * router and listeners are set but before the Environ and worker are created.
     */
    @FunctionalInterface
    public interface InitEnvCallback {
        /**
         * 基础初始化完成后回调
         */
        void doInitFinish();
    }


}
