package com.melvitix.share.auth.handlers;

import android.content.Context;
import android.content.Intent;

/**
 * Description：处理生命周期
 */

public interface ILifeCycleHandler<Platform> {

    /**
     * 需要的全局对象
     */
    void onCreate(Context context, Platform platform);

    /**
     * Activity 中的onActivityResult中执行
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 处理activity 回调中对应onNewIntent
     *
     * @param intent
     */
    void onNewIntent(Intent intent);

}
