/*
 * Public entry point to the social module: a lazily created singleton that wraps an InternalFacade
 * and forwards each call to it. Methods taking an Activity do nothing when it is null and call no
 * listener. The Context given on the first getInstance call builds the facade, and later contexts
 * are ignored.
 */
package com.melvitix.share.auth.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.handlers.InternalFacade;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.share.action.ShareAction;

/**
 * 社交模块开放API
 */

public class SocialAPI {
    private static SocialAPI instance;

    /**
     * Set once in the constructor and used by every forwarding method below.
     */
    private InternalFacade serviceImpl;


    private SocialAPI(Context context) {

        //初始化service
        serviceImpl = new InternalFacade(context);
    }

    /**
     * 获取SocialAPI 实例
     *
     * @return singleton Instance
     */
    public static SocialAPI getInstance(Context context) {
        // Only the first call's context is used, because later calls return the existing instance
        // and ignore their argument.
        if (instance == null) {
            instance = new SocialAPI(context);
        }
        return instance;
    }

    /**
     * fetch SSO handler,  execute login , share and other actions.
     */
    public SSOHandler<?> getHandler(PlatformEnum platform) {
        // Returns null only when no facade is present; otherwise the facade supplies the handler
        // for the platform.
        if (serviceImpl != null) {
            return serviceImpl.obtainHandler(platform);
        }
        return null;
    }

    public boolean isAuthorized(Activity activity, PlatformEnum platformEnum) {
        // Unlike the action methods, isAuthorized and isInstalled pass a null activity straight to
        // the facade.
        return serviceImpl.isAuthorized(activity, platformEnum);
    }


    public boolean isInstalled(Activity activity, PlatformEnum platformEnum) {
        return serviceImpl.isInstalled(activity, platformEnum);
    }


    /**
     * Whether onActivityResult takes this request code; it ignores any other.
     */
    public boolean isOwnRequestCode(int requestCode) {
        return serviceImpl != null && serviceImpl.isOwnRequestCode(requestCode);
    }

    /**
     * 授权分享时处理返回值
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (serviceImpl != null) {
            serviceImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 使用shareaction打开分享面板
     */
    public void openShareBoard(Activity activity, ShareAction action) {
        if(activity != null) {
            // The activity is only checked for null and is not passed on, so the action opens the
            // board from its own state.
            action.openShareBoard();
        }
    }

    /**
     * 授权
     * @param activity  上下文
     * @param platformEnum  授权第三方平台
     * @param authListener  授权结果回调
     */
    public void runOauthApply(Activity activity, PlatformEnum platformEnum, ISSOHandler.AuthListener authListener) {
        if(activity != null) {
            // With a null activity the listener is never called, so a caller waiting on it gets no
            // result.
            serviceImpl.applyAuthorize(activity, platformEnum, authListener);
        }
    }

    /**
     * 撤销授权
     * @param activity  上下文
     * @param platformEnum  授权第三方平台
     * @param authListener  授权结果回调
     */
    public void runOauthDelete(Activity activity, PlatformEnum platformEnum, ISSOHandler.AuthListener authListener)  {
        if (activity != null) {
            // Revoking authorization follows the same null rule: nothing runs and no callback
            // fires.
            serviceImpl.deleteAuthorize(activity, platformEnum, authListener);
        }
    }

    /**
     * 获取授权平台的用户信息
     */
    public void runProfileGet(Activity activity, PlatformEnum platformEnum, ISSOHandler.AuthListener authListener) {
        if (activity != null) {
            // Fetching profile information follows the same rule, which means no callback fires
            // when the activity is null.
            serviceImpl.getPlatformInfo(activity, platformEnum, authListener);
        }
    }

    /**
     * action方式进行分享
     *
     * @param activity      上下文
     * @param action        分享的配置项
     * @param shareListener 分享结果回调
     */
    public void runShare(Activity activity, ShareAction action, IShareHandler.ShareListener shareListener) {
        if (activity != null) {
            // Sharing follows the same rule as well, so the share listener gets no error when the
            // activity is null.
            serviceImpl.share(activity, action, shareListener);
        }
    }




}
