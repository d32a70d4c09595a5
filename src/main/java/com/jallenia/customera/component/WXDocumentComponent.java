/*
 * Shows a document fetched from the src property inside a FrameLayout, keeping a centered status
 * TextView until the content is ready. Once src, filename and filetype are all non-empty,
 * requestPermission secures storage access and either starts the X5/TBS environment, whose
 * onViewInitFinished then calls downloadFile, or calls downloadFile at once. downloadFile sends a
 * GET through the Weex HTTP adapter, and onHttpFinish writes the bytes to a file under the public
 * Downloads directory and posts displayFile. displayFile shows images in a WebView, formats
 * TbsReaderView accepts in the reader, and anything else in a PDFView. Unless save is true, both
 * destroy paths delete that file, rebuilding its path from the same fileName that downloadFile may
 * have extended.
 */
package com.jallenia.customera.component;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.barteksc.pdfviewer.PDFView;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.utils.TbsLogClient;
import com.jallenia.customera.utils.FileUtils;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.SslUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.Engine;
import tech.belnevex.core.MADWebView;
import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

/**
 * Acts as its own HTTP listener, QbSdk pre-init callback, TBS install listener and reader
 * callback, so every asynchronous step reports back into this same instance and its fields.
 */
public class WXDocumentComponent extends WXComponent<FrameLayout> implements IWXHttpAdapter.OnHttpListener,
        QbSdk.PreInitCallback, TbsListener, TbsReaderView.ReaderCallback {
    private static final String TAG = "WXDocumentComponent";
    /**
     * URL-decoded value of the src property; read by downloadFile to choose between a direct
     * request and a mapped URL.
     */
    private String fileSrc;
    /**
     * Path relative to the public Downloads directory, possibly with subfolders; FileUtils splits
     * it into the last segment and the rest when the file is written and deleted.
     */
    private String fileName;
    private String fileType;
    private MADWebView webView;
    /**
     * When true, the downloaded file is kept after destroy; it only affects cleanup and never
     * triggers a download.
     */
    private boolean save;
    /**
     * Created in displayFile for every non-image type, even when the reader is not used;
     * destroyView stops it.
     */
    private TbsReaderView tbsReaderView;


    public WXDocumentComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // The status TextView is added as child 0; other methods find it by that index plus an
        // instanceof check, and displayFile replaces it through removeAllViews.
        FrameLayout fragmentContainerView = new FrameLayout(context);
        fragmentContainerView.setBackgroundColor(Color.rgb(0xf3, 0xf4, 0xf7));
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLACK);
        fragmentContainerView.addView(tv, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // TBS settings and the mobile-download flag are set here, before requestPermission may
        // call initX5Environment.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);
        // 支持移动网络下载内核
        QbSdk.setDownloadWithoutWifi(true);

        // A TBS log client is attached only in debuggable builds; release builds clear it.
        if (WXEnvironment.isApkDebugable()) {
            QbSdk.setTbsLogClient(new TbsLogClient(context));
        } else {
            QbSdk.setTbsLogClient(null);
        }
        // Registers this instance for kernel download and install progress, which is only logged.
        QbSdk.setTbsListener(this);
        return fragmentContainerView;
    }

    /**
     * super.destroy runs first, then the views are torn down; the file is removed only if it was
     * not marked for saving and a name exists.
     */
    @Override
    public void destroy() {
        super.destroy();
        MADPLogger.d(TAG, "destroy");
        destroyView();
        if (save || TextUtils.isEmpty(fileName)) {
            return;
        }
        //            remove file
        String name = FileUtils.getFileName(fileName);
        MADPLogger.d(TAG, "download temp file name :" + name);
        // The path is rebuilt exactly as in onHttpFinish, so it points at the file that was
        // written there.
        String path = FileUtils.removePathSegment(fileName, name);
        MADPLogger.d(TAG, "download root file path :" + path);
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = FileUtils.createDownloadFile(downloadDir, path, name);
        // The containment check keeps a fileName with ".." segments from deleting anything outside
        // Downloads; if onActivityDestroy already deleted the file, exists() fails and this is a
        // no-op.
        if (file != null && isInsideDirectory(downloadDir, file) && file.exists()) {
            MADPLogger.d(TAG, " destroy file delete file name" + fileName);
            boolean delete = file.delete();
            MADPLogger.d(TAG, "destroy delete :" + delete);
        }
    }

    @Override
    public void onActivityDestroy() {
        MADPLogger.d(TAG, "onActivityDestroy");
        destroyView();
        if (save || TextUtils.isEmpty(fileName)) {
            super.onActivityDestroy();
            return;
        }
        //            remove file
        String name = FileUtils.getFileName(fileName);
        MADPLogger.d(TAG, "download temp file name :" + name);
        String path = FileUtils.removePathSegment(fileName, name);
        MADPLogger.d(TAG, "download root file path :" + path);
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = FileUtils.createDownloadFile(downloadDir, path, name);
        if (file != null && isInsideDirectory(downloadDir, file) && file.exists()) {
            MADPLogger.d(TAG, " on activity destroy delete file name:" + fileName);
            boolean delete = file.delete();
            MADPLogger.d(TAG, "on activity destroy delete :" + delete);
        }
        super.onActivityDestroy();
    }

    private void destroyView() {
        // destroyView can be called from both destroy paths. Nulling webView makes the second call
        // skip the WebView teardown.
        if (tbsReaderView != null) {
            // onStop runs on every call because tbsReaderView is never nulled.
            tbsReaderView.onStop();
        }
        if (webView != null) {
            // The WebView is detached from its parent before destroy so the host layout does not
            // keep a destroyed view.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        MADPLogger.d(TAG, " onCreate");
    }

    @Override
    public View detachViewAndClearPreInfo() {
        return super.detachViewAndClearPreInfo();
    }

    /**
     * Both branches end in the same steps: ensure Downloads exists, then either start TBS and wait
     * for onViewInitFinished, or download right away when the core is already initialized.
     */
    private void requestPermission() {
        if (!AndPermission.hasPermission(getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
            String permissionDescription = PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(getContext(), Permission.STORAGE));
            // The dialog cannot be dismissed, so the system permission request starts only after
            // the user taps the button.
            AlertDialog.newBuilder(getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(permissionDescription)
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        MADPLogger.d(TAG, "开始申请权限");
                        AndPermission.with(getContext())
                                .requestCode(10082)
                                .permission(Permission.STORAGE)
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                        MADPLogger.d(TAG, "  request permission  on succeed");
                                        File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                        // mkdirs runs only when the directory is missing; its
                                        // result is only logged and a failure is not handled here.
                                        if (!downloadFile.exists()) {
                                            boolean mkdirs = downloadFile.mkdirs();
                                            MADPLogger.d(TAG, "  request permission  on succeed mk :" + mkdirs);
                                        }
                                        // While TBS is not ready the download is deferred:
                                        // onViewInitFinished calls downloadFile, and meanwhile the
                                        // status text is changed.
                                        if (!QbSdk.isTbsCoreInited()) {
                                            MADPLogger.d(TAG, "request permission qb sdk init");
                                            QbSdk.setTbsListener(WXDocumentComponent.this);
                                            QbSdk.initX5Environment(getContext(), WXDocumentComponent.this);
                                            if (getHostView() != null) {
                                                if (getHostView().getChildCount() > 0 && getHostView().getChildAt(0) instanceof TextView) {
                                                    ((TextView) getHostView().getChildAt(0)).setText("初始化预览模块...");
                                                }

                                            }
                                        } else {
                                            MADPLogger.d(TAG, "request permission qb sdk init complete");
                                            downloadFile();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                        if (AndPermission.hasAlwaysDeniedPermission(getContext(), deniedPermissions)) {
                                            AndPermission.defaultSettingDialog(getContext())
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消", (dialog, which) -> {
                                                        onPermissionCancelled(dialog, which);
                                                    })
                                                    .setPositiveButton("确定")
                                                    .show();
                                        }
                                    }

                                    private void onPermissionCancelled(DialogInterface dialog, int which) {
                                        MADPLogger.d(TAG, "权限被取消");
                                    }
                                })
                                .rationale((requestCode, rationale) -> {
                                    AndPermission.rationaleDialog(getContext(), rationale).show();
                                }).start();
                    })
                    .show();
        } else {
            MADPLogger.d(TAG, "已有权限");
            File downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadFile.exists()) {
                boolean mkdirs = downloadFile.mkdirs();
                MADPLogger.d(TAG, "  request permission  on succeed mk :" + mkdirs);
            }
            if (!QbSdk.isTbsCoreInited()) {
                MADPLogger.d(TAG, "request permission qb sdk init");
                QbSdk.setTbsListener(WXDocumentComponent.this);
                QbSdk.initX5Environment(getContext(), WXDocumentComponent.this);
                if (getHostView() != null) {
                    if (getHostView().getChildCount() > 0 && getHostView().getChildAt(0) instanceof TextView) {
                        ((TextView) getHostView().getChildAt(0)).setText("初始化预览模块...");
                    }

                }
            } else {
                MADPLogger.d(TAG, "request permission qb sdk init complete");
                downloadFile();
            }
        }
    }

    @Override
    public void updateAttrs(WXComponent component) {
        super.updateAttrs(component);
    }


    /**
     * Each of the three content setters calls checkProperty, so the request starts when the last
     * of src, filename and filetype arrives, and runs again whenever any of them changes
     * afterwards.
     */
    @WXComponentProp(name = "src")
    public void setFileSrc(String src) {
        // An empty src is ignored, keeping any earlier value.
        if (TextUtils.isEmpty(src)) {
            return;
        }
        MADPLogger.d(TAG, "set file src  :" + src);
        try {
            // For example "%2Fdocs%2Fa.pdf" becomes "/docs/a.pdf"; if decoding throws, fileSrc
            // keeps its previous value, which may be null and then fails checkProperty.
            fileSrc = URLDecoder.decode(src, "utf-8");
            MADPLogger.d(TAG, "set file decode src:" + src);
        } catch (Exception e) {
            MADPLogger.d(TAG, "set file decode exception:" + e.getMessage());
        }
        if (checkProperty()) {
            requestPermission();
        }
    }

    @WXComponentProp(name = "save")
    public void setSave(boolean save) {
        this.save = save;
        MADPLogger.d(TAG, "set save : " + this.save);
    }

    @WXComponentProp(name = "filename")
    public void setFileName(String name) {
        this.fileName = name;
        MADPLogger.d(TAG, "set file name :" + fileName);
        if (checkProperty()) {
            requestPermission();
        }
    }

    @WXComponentProp(name = "filetype")
    public void setFileType(String type) {
        this.fileType = type;
        MADPLogger.d(TAG, "set file type :" + fileType);
        if (checkProperty()) {
            requestPermission();
        }
    }

    @WXComponentProp(name = "loadingTextColor")
    public void setLoadingTextColor(String loadingTextColor) {
        // Only changes the color of the status TextView while it is still child 0; a string
        // Color.parseColor cannot read throws IllegalArgumentException.
        if (getHostView() != null) {
            if (getHostView().getChildCount() > 0 && getHostView().getChildAt(0) instanceof TextView) {
                if (!TextUtils.isEmpty(loadingTextColor)) {
                    ((TextView) getHostView().getChildAt(0)).setTextColor(Color.parseColor(loadingTextColor));
                    MADPLogger.d(TAG, "loading text color :" + loadingTextColor);
                }
            }
        }
    }

    @Override
    public void onCallBackAction(Integer action, Object param, Object extra) {
        MADPLogger.d(TAG, "on callback action integer:" + action + "\no :" + param + "\no1 : " + extra);
    }

    @Override
    public void onCoreInitFinished() {
        MADPLogger.d(TAG, "on core init finished");
    }

    @Override
    public void onViewInitFinished(boolean initialized) {
        MADPLogger.d(TAG, "on view init finished bool : " + initialized);
        downloadFile();
    }

    /**
     * The properties are checked again, since this can be reached from the TBS callback after they
     * change.
     */
    final void downloadFile() {
        if (!checkProperty()) {
            return;
        }
        // fileName itself is changed, so onHttpFinish and both destroy paths use the extended
        // name; for example "report" with type "pdf" becomes "report.pdf", while "a.pdf" stays as
        // it is.
        if (!fileName.endsWith(fileType)) {
            fileName = fileName + "." + fileType;
        }
        Uri uri = Uri.parse(fileSrc);
        // A src with no path part, such as a bare host, stops here with only a log line.
        if (TextUtils.isEmpty(uri.getPath())) {
            MADPLogger.d(TAG, "download file uri :" + uri.toString());
            return;
        }
        if (getHostView() != null) {
            if (getHostView().getChildCount() > 0 && getHostView().getChildAt(0) instanceof TextView) {
                ((TextView) getHostView().getChildAt(0)).setText("正在加载文件...");
            }
        }
        IWXHttpAdapter iwxHttpAdapter = WXSDKEngine.getIWXHttpAdapter();
        Map<String, String> headers = new HashMap<>();
        // The Accept header travels in paramMap, which holds the request's headers for the
        // adapter.
        headers.put("Accept", "application/octet-stream");
        // Only http and https URLs are requested as given; any other scheme needs the ContextPool
        // entry of the current Activity to map fileSrc to a requestable URL.
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            WXRequest wxRequest = new WXRequest();
            wxRequest.method = "GET";
            wxRequest.url = uri.toString();
            wxRequest.paramMap = headers;
            MADPLogger.d(TAG, "download file http wx request uri : " + uri.toString());
            iwxHttpAdapter.sendRequest(wxRequest, this);
        } else {
            // Without an Activity context or a pool entry nothing is sent and the status text
            // stays as "loading".
            if (getContext() instanceof Activity) {
                if (ContextPool.sharedPool().get((Activity) getContext()) != null) {
                    WXRequest wxRequest = new WXRequest();
                    wxRequest.method = "GET";
                    wxRequest.paramMap = headers;
                    wxRequest.url = ContextPool.sharedPool().get((Activity) getContext()).getMappedUrl(fileSrc);
                    MADPLogger.d(TAG, "download file three pool uri : " + wxRequest.url);
                    iwxHttpAdapter.sendRequest(wxRequest, this);
                }
            }

        }
    }

    /**
     * Returns true only when all three content properties are non-empty; it leaves the save and
     * color properties out.
     */
    private boolean checkProperty() {
        if (TextUtils.isEmpty(fileSrc)) {
            MADPLogger.d(TAG, "check property file is empty fileSrc : " + fileSrc);
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            MADPLogger.d(TAG, "check property file name is empty fileName : " + fileName);
            return false;
        }
        if (TextUtils.isEmpty(fileType)) {
            MADPLogger.d(TAG, "check property file type is empty fileType : " + fileType);
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing; adding the separator rejects
     * siblings such as ".../Download2/x" for base ".../Download", and also the base itself. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDownloadFinish(int i) {
        MADPLogger.d(TAG, "on download file progress : " + i);
    }

    @Override
    public void onInstallFinish(int i) {
        MADPLogger.d(TAG, "on install finish progress : " + i);

    }

    @Override
    public void onDownloadProgress(int i) {
        MADPLogger.d(TAG, "on download progress :" + i);
    }

    /**
     * Runs on the host view's thread through the post in onHttpFinish; every exception is printed
     * and swallowed, leaving the earlier content in place.
     */
    private void displayFile(File file) {
        try {
            MADPLogger.d(TAG, "display file :" + file.getPath());
            if (!file.exists()) {
                MADPLogger.d(TAG, "display file  is exists");
                return;
            }

            if (getHostView() != null) {
                // The comparison is case-sensitive, so "PNG" or "JPG" go to the reader path
                // instead of the WebView.
                if (TextUtils.equals("png", fileType) || TextUtils.equals("jpg", fileType) || TextUtils.equals("jpeg", fileType)) {
                    displayByWebView(file);
                } else {
                    tbsReaderView = new TbsReaderView(getContext(), WXDocumentComponent.this);
                    boolean canOpener = TbsReaderView.isSupportExt(getContext(), fileType);
                    // An extension the reader does not accept, or a failed preOpen, falls back to
                    // PDFView; both fallbacks replace all child views first.
                    if (canOpener) {
                        getHostView().removeAllViews();
                        getHostView().addView(tbsReaderView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", file.getPath());
                        // The reader is given the app cache directory as its working path, along
                        // with the downloaded file's path.
                        bundle.putString("tempPath", getContext().getApplicationContext().getCacheDir().getPath());
                        MADPLogger.d(TAG, " ::displayFile:: tempPath :" + getContext().getApplicationContext().getCacheDir().getPath());
                        boolean result = tbsReaderView.preOpen(fileType, false);
                        MADPLogger.d(TAG, " ::displayFile::open file module tbsReaderView");
                        MADPLogger.d(TAG, " ::displayFile::tbsReaderView.preOpen result:" + result);
                        if (result) {
                            tbsReaderView.openFile(bundle);
                        } else {
                            PDFView open = new PDFView(getContext(), null);
                            getHostView().removeAllViews();
                            open.fromFile(file).load();
                            getHostView().addView(open, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        }
                    } else {
                        PDFView open = new PDFView(getContext(), null);
                        getHostView().removeAllViews();
                        open.fromFile(file).load();
                        getHostView().addView(open, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        MADPLogger.d(TAG, " ::displayFile::X5 not support format:" + fileType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an image by wrapping it in a small HTML page; script, file access, database and
     * caching are switched off, so the image must come from the URL the ContextPool maps for the
     * file, not from a file path.
     */
    private void displayByWebView(File file) {
        webView = new MADWebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
        // 25 is a percentage, so the page opens zoomed out and the user zooms in with the built-in
        // gestures.
        webView.setInitialScale(25);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        String authToken = Engine.getAuthToken();
        // The auth token is appended to the user agent so requests from this WebView carry it.
        settings.setUserAgentString(ua + " X-AuthToken-Local/" + authToken);
        settings.setJavaScriptEnabled(false);
        settings.setDatabaseEnabled(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String url = error.getUrl();

                if (url.contains("127.0.0.1")) {
                    if (!SslUtils.proceedIfPinnedCertificate(handler, error)) {
                        // not a match, cancel request
                        super.onReceivedSslError(view, handler, error);
                    }
                } else {
                    // it's not safe to proceed if not "127.0.0.1"
                    super.onReceivedSslError(view, handler, error);
                }
            }
        });
        MADPLogger.d(TAG, " ::displayFile::open file module webview");
        // Without an Activity context or a pool entry the WebView is created but never attached,
        // and destroyView still tears it down.
        if (getContext() instanceof Activity && ContextPool.sharedPool().get((Activity) getContext()) != null) {
            String fileLocalPath = ContextPool.sharedPool().get((Activity) getContext()).getMappedFileUrl(file.getPath());
            MADPLogger.d(TAG, " ::displayByWebView::下载后获取MappedFileUrl :" + fileLocalPath);
            getHostView().removeAllViews();
            getHostView().addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The mapped URL is placed as-is inside a single-quoted src attribute.
            String data = "<html><body style='margin: 0px; background: #ffffff;width:100%;'><img src='" + fileLocalPath + "'/></body></html>";
            // Passed as base64, since plain markup would end at its first '#' (a URL fragment).
            webView.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
        } else {
            MADPLogger.d(TAG, " ::displayByWebView::context is empty");
        }
    }


    /**
     * The start, header and progress callbacks are left empty; the status text changes only when
     * displayFile replaces it.
     */
    @Override
    public void onHttpStart() {
    }

    @Override
    public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
    }

    @Override
    public void onHttpResponseProgress(int loadedLength) {
    }

    @Override
    public void onHttpUploadProgress(int uploadProgress) {
    }

    /**
     * The steps below stop silently on an adapter error code of "-1", a missing status, or a
     * status outside 200–299; for example a 204 passes but then reaches the empty-data branch.
     */
    @Override
    public void onHttpFinish(WXResponse response) {
        MADPLogger.d(TAG, "on http file response "
                + " statusCode :" + response.statusCode + "\n"
                + " error code :" + response.errorCode + "\n"
                + "error msg " + response.errorMsg + "\n"
                + "original data : " + Arrays.toString(response.originalData) + "\n"
        );
        if (response.errorCode != null && response.errorCode.equals("-1")) {
            MADPLogger.d(TAG, " on http finish error msg :" + response.errorMsg);
            return;
        }
        if (response.statusCode == null) {
            MADPLogger.d(TAG, " on http finish status code is empty");
            return;
        }
        int statusCode = Integer.parseInt(response.statusCode);
        if (statusCode < 200 || statusCode >= 300) {
            MADPLogger.d(TAG, "on http finish  download finish failed");
            return;
        }
        MADPLogger.d(TAG, "on http finish  start download file");
        //file directory/file/**.pdf
        if (response.originalData != null && response.originalData.length > 0 && !TextUtils.isEmpty(fileName)) {
            String name = FileUtils.getFileName(fileName);
            MADPLogger.d(TAG, "download temp file name :" + name);
            String path = FileUtils.removePathSegment(fileName, name);
            MADPLogger.d(TAG, "download root file path :" + path);
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = FileUtils.createDownloadFile(downloadDir, path, name);
            // A null result or a path that resolves outside Downloads is refused before anything
            // is written.
            if (file == null || !isInsideDirectory(downloadDir, file)) {
                MADPLogger.d(TAG, "on http finish  download file path not found");
                return;
            }
            MADPLogger.d(TAG, "download file name path :" + file.getPath());

            try {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(response.originalData);
                ReadableByteChannel newChannel = Channels.newChannel(inputStream);
                // FileOutputStream creates the file or truncates an existing one, so a second
                // download of the same name overwrites it.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                FileChannel channel = fileOutputStream.getChannel();
                // The whole byte array is copied in one transfer starting at position 0.
                channel.transferFrom(newChannel, 0, response.originalData.length);
                fileOutputStream.close();
                inputStream.close();
                if (getHostView() != null) {
                    // Posting to the host view runs displayFile on its UI thread, where view
                    // changes must happen; with no host view the file is written but never shown.
                    getHostView().post(() -> {
                                displayFile(file);
                            }
                    );


                }
            } catch (Exception e) {
                // A write failure is only logged; the status text stays and no partial file is
                // removed here.
                MADPLogger.d(TAG, "file 创建失败");
            }
        } else {
            MADPLogger.d(TAG, "on http finish  download file is empty");
        }
    }
}
