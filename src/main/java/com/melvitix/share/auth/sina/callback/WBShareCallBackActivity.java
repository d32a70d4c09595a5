/*
 * Receives Weibo's share result in an activity: both the launch intent and any later intent are
 * passed to the Weibo share API taken from the Sina handler registered in SocialAPI, and that API
 * calls back onResponse on this activity. onResponse hands the result to that same handler and
 * then closes the activity, so each response ends this screen.
 */
package com.melvitix.share.auth.sina.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.external.SocialAPI;
import com.melvitix.share.auth.sina.SinaSSOHandler;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * weiBo share callback Activity
 *
 */
public class WBShareCallBackActivity extends Activity implements IWeiboHandler.Response {
    private static final String TAG = "WBShareCallBackActivity";
    /**
     * 获取SocialAPI
     * @return SocialAPI
     */
    public SocialAPI getApi() {
        return SocialAPI.getInstance(getApplicationContext());
    }

    /**
     * get SinaSsoHandler
     * @return SinaSsoHandler
     */
    public SinaSSOHandler getSinaSsoHandler() {
        // The cast throws ClassCastException if the handler registered for SINA_WEIBO is not a
        // SinaSSOHandler.
        return (SinaSSOHandler) getApi().getHandler(PlatformEnum.SINA_WEIBO);
    }

    /**
     * 重写Activity的onCreate()方法，接收并处理微博回调
     *
     * @param savedInstanceState 设备进行状态存储时必须保存的数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            getSinaSsoHandler().getmWeiboShareAPI().handleWeiboResponse(getIntent(), this);
        }
    }

    /**
     * 接收微博客户端请求的数据。
     * 当微博客户端唤起当前应用并进行分享时，该方法被调用。
     *
     * @see {@link Activity#onNewIntent}
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent keeps later getIntent() calls in step with the newest
        // callback rather than the launch one.
        setIntent(intent);
        getSinaSsoHandler().getmWeiboShareAPI().handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端回调的数据，交给SinaSSOHandler处理后关闭当前页面
     *
     * @see {@link IWeiboHandler.Response}
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        getSinaSsoHandler().onResponse(baseResp);
        finish();

    }
}
