package com.jallenia.customera.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.external.SocialAPI;
import com.melvitix.share.auth.handlers.SSOHandler;
import com.melvitix.share.auth.wx.WXSSOHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this page with its answer to a login or share request; the answer goes to the
 * share library's WeChat handler and the page closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private WXSSOHandler getWXSSOHandler() {
        SSOHandler<?> handler = SocialAPI.getInstance(getApplicationContext()).getHandler(PlatformEnum.WX_SCENE);
        return handler instanceof WXSSOHandler ? (WXSSOHandler) handler : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * An intent that the WeChat OpenSDK does not accept as WeChat's closes the page at once.
     */
    private void handleIntent(Intent intent) {
        WXSSOHandler handler = getWXSSOHandler();
        if (handler == null || handler.getWXApi() == null || !handler.getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WXSSOHandler handler = getWXSSOHandler();
        if (handler != null) {
            handler.onResp(resp);
        }
        finish();
    }
}
