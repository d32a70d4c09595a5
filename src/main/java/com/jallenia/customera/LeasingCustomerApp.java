/*
 * Keeps the Application in the static context field and initializes ThirdPartyManage on create;
 * attachBaseContext installs MultiDex and registers an AppFrontBackHelper listener that shows a
 * long toast whenever the app goes to the background, while the foreground callback does nothing.
 */
package com.jallenia.customera;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.jallenia.customera.utils.AppFrontBackHelper;

public class LeasingCustomerApp extends Application {

    private static final String TAG = LeasingCustomerApp.class.getSimpleName();

    public static boolean isAppReady = true;

    public static Context context;
    public static String deviceId = "";
    public static String channelId = "";
    public static String baseUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ThirdPartyManage.getInstance().init(LeasingCustomerApp.this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate runs, so classes from secondary dex files can load.
        MultiDex.install(this);
        AppFrontBackHelper helper = new AppFrontBackHelper();
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onAppForeground() {
            }

            @Override
            public void onAppBackground() {
                Toast.makeText(LeasingCustomerApp.this.getApplicationContext(), "应用已进入后台运行", Toast.LENGTH_LONG).show();
            }
        });
    }
}
