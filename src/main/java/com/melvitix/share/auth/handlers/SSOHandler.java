/*
 * Base for platform handlers: keeps the application context, platform configuration and share
 * origin, and supplies defaults so a subclass overrides only what its platform supports.
 * InternalFacade calls onCreate before each request routed by platform.
 */
package com.melvitix.share.auth.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvitix.share.auth.platforms.IPlatform;

/**
 * Description：实现授权接口
 */
public abstract class SSOHandler<Platform extends IPlatform>
        implements ILifeCycleHandler<Platform>, ISSOHandler, IShareHandler {
    private Context context;

    private Platform platform;

    private String callFrom;

    @Override
    public void onCreate(Context context, Platform platform) {
        // Storing the application context keeps the handler from holding an Activity between
        // requests; a null context fails here.
        this.context = context.getApplicationContext();
        this.platform = platform;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    @Override
    public void applyAuthorize(Activity activity, AuthListener listener) {
    }

    @Override
    public void deleteAuthorize(Context context, AuthListener listener) {
    }

    @Override
    public boolean isSupportAuthorize() {
        // Makes InternalFacade refuse authorize, delete, profile and status calls unless a
        // subclass returns true.
        return false;
    }

    @Override
    public boolean isAuthorized(Context context) {
        return false;
    }

    @Override
    public boolean isInstalled(Context context) {
        // Default true, so a platform with no app to install reports itself available.
        return true;
    }

    /**
     * 获得该请求码，根据它找到相关的处理操作
     */
    public abstract int getRequestCode();

    public String getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(String callFrom) {
        this.callFrom = callFrom;
    }
}
