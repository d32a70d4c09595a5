/*
 * Starts an app update from a JSON payload sent by script. It reads the package URL, version name
 * and a mandatory flag, makes sure storage permission is held, then either downloads the package
 * or hands the URL to a browser. The download runs on a pool thread and writes to a file under the
 * public Downloads folder. It reports progress, completion and failure through mHandler, whose
 * callback updates or dismisses the shared dialog field and starts the installer or a browser
 * fallback dialog. apkUrl, mVersionName and isMust are set by updateVersion and read later by the
 * download, install and fallback paths, so updateVersion must run first.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.ThreadPool;
import com.jallenia.customera.widget.DownloadDialog;
import com.jallenia.customera.widget.NumberProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

/**
 * app 更新
 *
 */
public class VersionUpdateModule extends WXModule {

    private static final String TAG = "VersionUpdateModule";

    /**
     * Package URL from the last updateVersion call; the browser fallback buttons reuse it after a
     * failed download.
     */
    String apkUrl = "";

    private Activity mActivity;

    /**
     * The one dialog in use; each show method replaces it, so dismissUpdateDialog closes only the
     * newest one.
     */
    private DownloadDialog dialog;

    /**
     * Percent written by the download thread and read by the handler when it refreshes the
     * progress bar.
     */
    private int progress;

    /**
     * Prefix of the saved package name; with version 2.1.0 the file is wxCustomer_2.1.0.apk.
     */
    private static final String DOWNLOAD_APK_NAME = "wxCustomer_";

    private String mVersionName = "";

    /**
     * When true, the fallback dialogs cannot be cancelled by back or an outside touch. It is not
     * reset between calls, so a payload without the key keeps the previous value.
     */
    private boolean isMust = false;

    /**
     * Built with a callback and no Looper, so it binds to the thread that creates the module.
     * Messages posted by the download thread therefore run their dialog and install work there.
     */
    private final Handler mHandler = new Handler(message -> {
        switch (message.what) {
            // Posted 500 ms after the installer starts, to close the dialog.
            case 4104:
                dismissUpdateDialog();
                break;
            // Posted after each chunk read; the bar shows whatever progress holds when the message
            // is handled.
            case 4100:
                if (dialog != null) {
                    dialog.setProgress(progress);
                }
                break;
            // Sent once the stream reports no more bytes.
            case 4101:
                installApk();
                break;
            // Non-200 response: the text in obj becomes the title of a dialog offering a browser
            // download.
            case 4102:
                String msg1 = (String) message.obj;
                MADPLogger.i(TAG, "message :" + msg1);
                dismissUpdateDialog();
                showDownloadWeb(msg1);
                break;
            // Exception during download, or no file found at install time; handled the same way as
            // the case above.
            case 4103:
                String msg2 = (String) message.obj;
                MADPLogger.i(TAG, "exception message :" + msg2);
                dismissUpdateDialog();
                showDownloadWeb(msg2);
                break;
            default:
                break;
        }
        // Returning false passes the message on to the Handler's own handleMessage, which does
        // nothing here.
        return false;
    });

    /**
     * 更新版本
     *
     */
    @JSMethod (uiThread = true)
    public void updateVersion(String data) {
        MADPLogger.i(TAG, "update data = " + data);
        // Saved for installApk, which needs an Activity to resolve the FileProvider URI and start
        // the installer.
        mActivity = (Activity) mWXSDKInstance.getContext();
        try{
            JSONObject jsonObject = new JSONObject(data);
            apkUrl = jsonObject.optString("apkUrl", "");
            mVersionName = jsonObject.optString("versionName", "");
            // Both values are needed, the URL to fetch and the version to name the file; without
            // either, nothing is shown.
            if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(mVersionName)) {
                MADPLogger.d(TAG, "apk url or versionName is empty");
                return;
            }
            // parseBoolean is true only for "true" in any letter case, so "1" or "yes" counts as
            // false.
            if (!TextUtils.isEmpty(jsonObject.optString("isMust"))) {
                isMust = Boolean.parseBoolean(jsonObject.optString("isMust").trim());
            }

            // Without storage access, an explanation dialog is shown first, and the system request
            // starts only when the user taps its button.
            if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))) {
                AlertDialog.newBuilder(mWXSDKInstance.getContext())
                        .setCancelable(false)
                        .setTitle("授权提醒")
                        .setMessage(PermissionUtils.describePermissions(
                                PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), Permission.STORAGE)))
                        .setPositiveButton("我知道了", (dialog, which) -> {
                            MADPLogger.d(TAG, "开始申请权限");
                            // If the library decides an explanation is due, it shows a rationale
                            // dialog before asking, and cancelling there abandons the request.
                            AndPermission.with(mWXSDKInstance.getContext())
                                    .requestCode(100011)
                                    .permission(Permission.STORAGE)
                                    .callback( new PermissionListener() {

                                        @Override
                                        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                            // The check is case sensitive: ".../app.apk" is
                                            // downloaded, while ".../app.APK" or a page URL opens
                                            // in a browser.
                                            if (apkUrl.endsWith(".apk")) {
                                                downloadFile(apkUrl);
                                            } else {
                                                openBrowser(apkUrl);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
                                            if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                                                // Shown only when the user chose never to be asked
                                                // again; an ordinary denial ends with nothing shown.
                                                AndPermission.defaultSettingDialog(mWXSDKInstance.getContext())
                                                        .setTitle("权限申请失败")
                                                        .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                        .setNegativeButton("取消", (dialog, which) -> logPermissionCancelled(dialog, which))
                                                        .setPositiveButton("确定")
                                                        .show();
                                            }}
                                    })
                                    .rationale((requestCode, rationale) ->
                                            AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale)
                                                    .setNegativeButton("取消", (cancelDialog, cancelWhich) -> rationale.cancel())
                                                    .show())
                                    .start();
                        }).show();

            } else {
                MADPLogger.d(TAG,"已有权限" );
                // Same routing as after a granted request.
                if (apkUrl.endsWith(".apk")) {
                    downloadFile(apkUrl);
                } else {
                    openBrowser(apkUrl);
                }
            }

        }catch (JSONException e){
            MADPLogger.e(TAG,"json exception :" + e.getMessage());
        }
    }

    private static void logPermissionCancelled(DialogInterface dialog, int which) {
        MADPLogger.d(TAG, "权限被取消");
    }

    /**
     * Fallback dialog: confirm opens apkUrl in a browser, cancel only closes it, and both buttons
     * close it.
     */
    private void showDownloadWeb(String message) {
        dialog = new DownloadDialog(mWXSDKInstance.getContext());
        dialog.setProgressStyle(false);
        dialog.setDialogTitle(message);
        dialog.setCancelable(!isMust);
        dialog.setCanceledOnTouchOutside(!isMust);

        dialog.addButton(mWXSDKInstance.getContext(), "确定", false, v -> {
            openBrowser(apkUrl);
            dismissUpdateDialog();
        });

        dialog.addButton(mWXSDKInstance.getContext(), "取消", true, v -> dismissUpdateDialog());
        dialog.show();
    }

    /**
     * Type 0 builds a fallback dialog with a fixed title, and type 1 builds the non-cancellable
     * progress dialog used while downloading; other values do nothing.
     */
    private void showDialog(int type) {
        switch (type) {
            case 0:
                dialog = new DownloadDialog(mWXSDKInstance.getContext());
                dialog.setProgressStyle(false);
                dialog.setDialogTitle("客户端更新失败，是否跳转浏览器下载？");
                if (isMust) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                }
                dialog.addButton(mWXSDKInstance.getContext(), "确定", false, v -> {
                    openBrowser(apkUrl);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                dialog.addButton(mWXSDKInstance.getContext(), "取消", true, v -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case 1:
                dialog = new DownloadDialog(mWXSDKInstance.getContext());
                dialog.setProgressStyle(true);
                dialog.setDialogTitle("正在更新,请稍后...");
                // The dialog closes itself when the bar reports completion; the handler also
                // dismisses it after install starts.
                dialog.setProgressListener(new NumberProgressBar.OnProgressBarListener() {

                    @Override
                    public void onProgress(int current, int max) {
                    }

                    @Override
                    public void onComplete(int max) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the handler's thread after the download ends. It rebuilds the same path the download
     * wrote to, so mVersionName must not change in between.
     */
    private void installApk() {
        MADPLogger.d(TAG,"installApk...");
        File apkFile = null;
        try {
            apkFile = createFile(DOWNLOAD_APK_NAME + mVersionName + ".apk");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The fetch may have ended with nothing saved; in that case the browser fallback is
        // offered instead.
        if (!apkFile.exists()) {
            MADPLogger.i(TAG, "file exists :");
            mHandler.obtainMessage(4103, "客户端版本更新失败！下载安装包失败").sendToTarget();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 7 a file URI cannot be shared with another app, so the package is exposed
        // through a FileProvider with temporary read permission. That authority must match the
        // provider declared in the manifest.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(mActivity, "com.jallenia.customera.fileprovider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + apkFile), "application/vnd.android.package-archive");
        }
        mActivity.startActivity(intent);

        // Gives the installer time to appear before the dialog is closed.
        new Handler().postDelayed(() -> mHandler.sendEmptyMessage(4104), 500);
    }

    /**
     * <br> Description: 打开浏览器
     *
     * @param url 外部链接
     */
    final void openBrowser(String url) {
        MADPLogger.d(TAG, " openBrowser :: url = " + url);
        try {
            Intent action = new Intent();
            action.setAction(Intent.ACTION_VIEW);
            action.setData(Uri.parse(url));

            // Checking for a handler first avoids the exception startActivity throws when no app
            // can open the URL; otherwise a toast asks the user to install a browser.
            if (action.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                Intent chooser = Intent.createChooser(action, "请选择浏览器");
                mWXSDKInstance.getContext().startActivity(chooser);
                MADPLogger.d(TAG, " success");
            } else {
                Toast.makeText(mWXSDKInstance.getContext().getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
                MADPLogger.d(TAG, " 请下载浏览器");
            }
        } catch (Exception e) {
            MADPLogger.d(TAG, "调起系统浏览器异常...");
        }
    }

    final void downloadFile(String url) {

        // The progress dialog is shown on the calling thread before the work is queued, so handler
        // updates find a dialog to refresh.
        showDialog(1);

        ExecutorService executorService = ThreadPool.getExecutor();
        executorService.execute(() -> {
            MADPLogger.d(TAG, "开始下载");
            try {
                int size;
                URL downloadUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(false);
                connection.setConnectTimeout(5000);
                connection.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");
                connection.setRequestProperty("Accept", "text/xml,application/xml");
                // Read before the body; it is the length the server declares.
                size = connection.getContentLength();
                MADPLogger.d(TAG, "size " + size);
                // Only a 200 response counts as success; any other code posts the network failure
                // message.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    InputStream is = connection.getInputStream();

                    File apkFile = createFile(DOWNLOAD_APK_NAME + mVersionName + ".apk");
                    // An older file with the same name is replaced rather than written over in
                    // place.
                    if (apkFile != null && apkFile.exists()) {
                        apkFile.delete();
                        apkFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[1024];
                    int totalRead = 0;
                    int read;
                    while (true) {
                        read = is.read(buffer);
                        // read returns -1 at end of stream; the install message is posted before
                        // the streams below are closed.
                        if (read <= 0) {
                            mHandler.sendEmptyMessage(4101);
                            break;
                        }
                        totalRead += read;

                        // Example: 512000 of 1024000 bytes gives 0.5 × 100 = 50. The percent is
                        // computed before the chunk is written to the file.
                        progress = (int) ((((float) totalRead) / size) * 100);
                        mHandler.sendEmptyMessage(4100);

                        fos.write(buffer, 0, read);
                    }

                    fos.close();
                    is.close();
                    connection.disconnect();
                    MADPLogger.e(TAG, "request end ----");
                } else {
                    mHandler.obtainMessage(4102, "客户端版本更新失败！网络异常").sendToTarget();
                }
            } catch (Exception e) {
                MADPLogger.e(TAG, "Exception message :" + e.getMessage());
                mHandler.obtainMessage(4103, "客户端版本更新失败！下载安装包异常").sendToTarget();
            }
        });
        // shutdown lets the task already submitted run to completion while refusing new ones.
        executorService.shutdown();
    }

    /**
     * Builds Downloads/wxCustomer/<fileName>, creating the folders as needed. It returns null
     * unless the storage holding that path reports mounted, and it never creates the file itself.
     */
    private File createFile(String fileName) throws IOException {
        File cacheFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        cacheFile = new File(cacheFile, "wxCustomer");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        File apkFile = new File(cacheFile, fileName);
        String state = EnvironmentCompat.getStorageState(apkFile);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return apkFile;
        } else {
            return null;
        }
    }

    /**
     * Skips when no dialog exists yet or it is already closed, so the several dismiss paths can
     * run in any order.
     */
    private void dismissUpdateDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
