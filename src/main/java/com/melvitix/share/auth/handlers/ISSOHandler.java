/*
 * Declares the operations a platform handler offers: checking or requesting authorization,
 * removing it, fetching the user profile, probing support and installation, and sharing.
 * Authorization results arrive through AuthListener, and share outcomes through
 * IShareHandler.ShareListener, besides the boolean share returns. Each AuthListener call carries
 * the platform and an action code, so one listener can serve several platforms and operations.
 */
package com.melvitix.share.auth.handlers;

import android.app.Activity;
import android.content.Context;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.share.content.ShareContent;

import java.util.Map;

/**
 * Description：Handler接口
 */
public interface ISSOHandler {

    /**
     * 检查 access token 是否有效
     *
     * @param activity
     * @param listener
     */
    void callApiCheckAccessTokenValid(Activity activity, AuthListener listener);

    /**
     * 开启授权
     */
    void applyAuthorize(Activity activity, final AuthListener listener);

    /**
     * 删除授权
     */
    void deleteAuthorize(Context context, AuthListener listener);

    /**
     * 获取授权的资料
     */
    void callApiProfile(Activity activity, AuthListener listener);

    /**
     * 判断是否支持授权
     */
    boolean isSupportAuthorize();

    /**
     * 判断是否授权过
     */
    boolean isAuthorized(Context context);

    /**
     * 判断是否安装相对应的平台
     */
    boolean isInstalled(Context context);

    /**
     * 分享
     *
     * @param shareContent
     */
    boolean share(Activity activity, ShareContent shareContent, IShareHandler.ShareListener listener);

    /**
     * The ACTION_ constants 0, 1 and 2 tell which operation a callback belongs to; InternalFacade
     * reports a failed pre-check with action -1, which matches none of them.
     */
    interface AuthListener {
        /**
         * 授权
         */
        public static int ACTION_AUTHORIZE = 0x00;
        /**
         * 删除
         */
        public static int ACTION_DELETE = 0x01;
        /**
         * 获取授权用户信息
         */
        public static int ACTION_GET_PROFILE = 0x02;

        /**
         * 授权或获取用户信息成功回调方法
         *
         * @param platform
         * @param action
         * @param map
         */
        void onComplete(PlatformEnum platform, int action, Map<String, String> map);

        /**
         * 发生错误
         *
         * @param action
         */
        void onError(PlatformEnum platform, int action, Throwable throwable);

        /**
         * 取消授权
         *
         * @param action
         */
        void onCancel(PlatformEnum platform, int action);

    }
}
