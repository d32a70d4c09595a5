/*
 * Opens a URL from script in a browser the user picks from the system chooser, showing a toast
 * when the URL is empty or no app can view it.
 */
package com.jallenia.customera.moudle;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import tech.belnevex.core.utils.MADPLogger;

/**
 * 三方应用下载module
 */

public class WXNaviDownloadModule extends WXModule {
    @JSMethod
    public void openBrowser(String url) {
        MADPLogger.d("WXNaviDownloadModule :: openBrowser :: url = " + url);
        // An empty or null URL stops here with a toast and no intent.
        if (TextUtils.isEmpty(url)) {
            MADPLogger.d("WXNaviDownloadModule url is null !");
            Toast.makeText(mWXSDKInstance.getContext().getApplicationContext(), "缺少下载url", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // Checking for a handler first keeps startActivity from failing when no app can show
            // the URL.
            if (intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager()) != null) {
                intent.resolveActivity(mWXSDKInstance.getContext().getPackageManager());
                // The chooser lets the user pick among all apps that handle the URL, even when one
                // is set as default.
                mWXSDKInstance.getContext().startActivity(Intent.createChooser(intent, "请选择浏览器"));
                MADPLogger.d("WXNaviDownloadModule success");
            } else {
                Toast.makeText(mWXSDKInstance.getContext().getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
                MADPLogger.d("WXNaviDownloadModule 请下载浏览器");
            }
        } catch (Exception e) {
            // Any failure while parsing or launching is only logged; script is not told.
            MADPLogger.d("WXNaviDownloadModule ::调起系统浏览器异常...");
        }
    }
}
