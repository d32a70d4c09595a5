/*
 * Bridges Weex JavaScript to a social share and login library: JS methods set platform keys, share
 * text, base64 images or web links, and start OAuth logins. Image and web shares first go through
 * requirePermission, which checks storage permission, may show dialogs and request it, then
 * dispatches by type code to shareUMImg or shareUMWeb; text shares call shareUMText directly. Each
 * share method builds a ShareAction whose listener reports through setCallback, and then either
 * shares to WX_SCENE at once or, for the *Show codes, lets the bottom dialog from
 * launchCustomShare pick the platform. The jsCallback field and mSocialApi are shared state that
 * onActivityResult reads later, so that method must receive activity results for logins and the
 * settings screen to be reported.
 */
package com.jallenia.customera.moudle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.external.SocialAPI;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.share.action.CSIIShareConstants;
import com.melvitix.share.auth.share.action.ShareAction;
import com.melvitix.share.auth.share.content.ShareContent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.jallenia.customera.R;
import com.jallenia.customera.utils.PermissionUtils;
import com.jallenia.customera.utils.WexCallbackUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tech.belnevex.core.permission.AlertDialog;
import tech.belnevex.core.permission.AndPermission;
import tech.belnevex.core.permission.Permission;
import tech.belnevex.core.permission.PermissionListener;
import tech.belnevex.core.utils.MADPLogger;

public class ShareAuthModule extends WXModule {

    private final String TAG = "ShareAuthModule";
    /**
     * Set by loginWX and loginQQ and null until one of them runs, so onActivityResult forwards
     * nothing to SocialAPI before the first login.
     */
    private SocialAPI mSocialApi;
    /**
     * Holds the last callback given to requirePermission or loginWX; onActivityResult reports the
     * return from the settings screen (request code 20005) to it, so only the most recent of those
     * callers is told.
     */
    private JSCallback jsCallback;
    /**
     * Share type codes that carry the request through requirePermission into the share methods;
     * each plain code shares straight to WX_SCENE, while its *Show partner opens the custom picker
     * dialog instead.
     */
    private final int _Text = 1;
    private final int _Img = 2;
    private final int _Web = 3;
    private final int _TextShow = 4;
    private final int _ImgShow = 5;
    private final int _WebShow = 6;

    
    /**
     * Reads only androidKey, as a JSON object; iosKey is ignored. A platform is configured only
     * when both its id and key fields are present and non-null, so {"wxAppId":"a"} on its own sets
     * nothing. Malformed JSON throws at parsing, is printed, and leaves both platforms
     * unconfigured.
     */
    @JSMethod
    public void initKey(String iosKey, String androidKey) {
        MADPLogger.d(TAG, "init key");
        try {
            JSONObject json = new JSONObject(androidKey);
            if (!json.isNull("wxAppId") && !json.isNull("wxAppKey")) {
                PlatformConfiguration.setWeChat(json.optString("wxAppId"), json.optString("wxAppKey"));
                MADPLogger.d(TAG, "set wei xin app  id key");
            }

            if (!json.isNull("qqAppId") && !json.isNull("qqAppKey")) {
                PlatformConfiguration.setQQ(json.optString("qqAppId"), json.optString("qqAppKey"));
                MADPLogger.d(TAG, "set qq app  id key");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JSMethod
    public void debugLog() {
        // Turns the share library's debug flag on; nothing in this module turns it off again.
        CSIIShareConstants.setIsDebug(true);
    }

    /**
     * 分享文本
     *
     * @param shareContent
     * @param shareMedia
     * @param callback
     */
    @JSMethod
    public void shareText(String shareContent, String shareMedia, final JSCallback callback) {
        MADPLogger.d(TAG, "share text ======shareContent : " + shareContent + "\nshare_media : " + shareMedia + "\n");
        // Text shares skip the storage permission check that image and web shares go through and
        // go straight to shareUMText with the direct-share code.
        shareUMText(_Text, shareContent,shareMedia,callback);
    }


    /**
     *自定义分享样式 文本
     *
     * @param shareContent
     * @param shareMedia
     * @param callback
     */
    @JSMethod
    public void shareTextShow(String shareContent,String shareMedia,final JSCallback callback){
        MADPLogger.d(TAG, "share text show======shareContent : " + shareContent + "\nshare_media : " + shareMedia + "\n");
        // Same path as shareText, but the _TextShow code makes shareUMText open the custom picker
        // dialog instead of sharing at once.
        shareUMText(_TextShow,shareContent,shareMedia,callback);
    }

    /**
     *分享图片 原生
     *
     * @param img64 base64 code
     * @param shareMedia 分渠道
     * @param callback
     */
    @JSMethod
    public void shareImg(String img64, String shareMedia ,final JSCallback callback){
        MADPLogger.d(TAG, "share img  ======img64 : " + img64 + "\nshare_media : " + shareMedia + "\n");
        // A null or empty string is rejected before any permission request, and the answer is a
        // plain string rather than the JSON status object that setCallback sends.
        if (TextUtils.isEmpty(img64)){
            callback.invoke("ref为空");
            return;
        }
        requirePermission(_Img,img64,shareMedia,callback);
    }

    /**
     * 自定义分享样式  图片
     *
     * @param ref  base64 code
     * @param shareMedia 分渠道
     * @param callback
     */
    @JSMethod
    public void shareImgShow(String ref,String shareMedia,final  JSCallback callback){
        MADPLogger.d(TAG, "share img show ======ref : " + ref + "\nshare_media : " + shareMedia + "\n");
        // Same empty check as shareImg; the _ImgShow code later leads to the picker dialog instead
        // of a direct share.
        if (TextUtils.isEmpty(ref)){
            callback.invoke("ref为空");
            return;
        }
        requirePermission(_ImgShow,ref,shareMedia,callback);
    }

    /**
     *分享网页
     *
     * @param jsonObject 包含标题, 内容, 网页地址及image64
     * @param shareMedia 分享渠道
     * @param callback
     */
    @JSMethod
    public void shareWeb(String jsonObject, String shareMedia, final JSCallback callback) {
        MADPLogger.d(TAG, "share web ======jsonObject : " + jsonObject + "\nshare_media : " + shareMedia + "\n");

        // No empty check here: a missing or malformed JSON string is caught later in shareUMWeb,
        // after permission is granted, and reported there through setCallback.
        requirePermission(_Web,jsonObject,shareMedia,callback);
    }

    /**
     * 自定义分享样式  分享网页
     *
     * @param jsonObject 包含标题, 内容, 网页地址及image64
     * @param shareMedia 分享渠道
     * @param callback
     */
    @JSMethod
    public void shareWebShow(String jsonObject,String shareMedia,final JSCallback callback){
        MADPLogger.d(TAG, "share web show ======jsonObject : " + jsonObject + "\nshare_media : " + shareMedia + "\n");
        requirePermission(_WebShow,jsonObject,shareMedia,callback);
    }


    /**
     * 分享前申请权限
     * @param type       分享的类型
     * @param parameter  分享的内容
     * @param shareMedia 分享的渠道
     * @param jsCallback 回调
     */
    private void requirePermission(int type,String parameter,
                                   String shareMedia ,final JSCallback jsCallback){
        MADPLogger.d(TAG,"require permission ======type :" +type +"\nparameter : "+ parameter +
                "\nshare_media : "+ shareMedia +"\n");
        // Stored so that onActivityResult can report a denial when the user comes back from the
        // system settings screen opened with request code 20005.
        this.jsCallback = jsCallback;
        // If storage is already granted, the share runs at once in the else branch; otherwise an
        // explanatory dialog listing the ungranted permissions must be acknowledged before the
        // system request starts.
        if (!AndPermission.hasPermission(mWXSDKInstance.getContext(), PermissionUtils.flattenToList(Permission.STORAGE))){
            // setCancelable(false) leaves the positive button as the only way out of this dialog,
            // and that button always starts the permission request.
            AlertDialog.newBuilder(mWXSDKInstance.getContext())
                    .setCancelable(false)
                    .setTitle("授权提醒")
                    .setMessage(PermissionUtils.describePermissions(PermissionUtils.getUngrantedPermissions(mWXSDKInstance.getContext(), Permission.STORAGE)))
                    .setPositiveButton("我知道了",((dialog, which) -> {
                        MADPLogger.d(TAG,"开始申请权限");
                        AndPermission.with(mWXSDKInstance.getContext()).requestCode(10081) // 请求码
                                .permission(Permission.STORAGE) // 申请多条权限
                                .callback(new PermissionListener() {
                                    @Override
                                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                                        MADPLogger.d(TAG,"require permission  onSucceed======requestCode :" + requestCode
                                        +"\ngrantPermissions : "+ grantedPermissions.toString() +"\n");
                                        // Same dispatch as the already-granted branch below; the
                                        // text codes do nothing because text shares never come
                                        // through this method.
                                        switch (type){
                                            case _Text:
                                            case _TextShow:
                                                break;
                                            case _Img:
                                            case _ImgShow:
                                                shareUMImg(type,parameter,shareMedia,jsCallback);
                                                break;
                                            case _Web:
                                            case _WebShow:
                                                shareUMWeb(type,parameter,shareMedia,jsCallback);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                        MADPLogger.d(TAG, " request permission on failed ====== request code ：" + requestCode  + "\ndeniedPermissions : "+deniedPermissions.toString());
                                        // A permanent denial opens the system settings offer with
                                        // request code 20005, whose return reaches
                                        // onActivityResult and is reported as failure whatever was
                                        // changed there; a denial that can still be asked again is
                                        // reported as failure at once.
                                        if (AndPermission.hasAlwaysDeniedPermission(mWXSDKInstance.getContext(), deniedPermissions)) {
                                            AndPermission.defaultSettingDialog((Activity) mWXSDKInstance.getContext(), 20005/*requestCode*/)
                                                    .setTitle("权限申请失败")
                                                    .setMessage(PermissionUtils.getDeniedPermissionMessage(deniedPermissions))
                                                    .setNegativeButton("取消",(dialog, which) -> {
                                                        // Cancelling the settings offer reports the denial
                                                        // here, because no activity result will arrive for
                                                        // 20005 in that case.
                                                        cancelPermissionRequest(jsCallback,dialog,which);
                                                    })
                                                    .setPositiveButton("确定")
                                                    .show();
                                        }else {
                                            setCallback(jsCallback,"fail","申请权限被拒绝");
                                        }

                                    }

                                    /**
                                     * 取消权限申请
                                     */
                                    private void cancelPermissionRequest(JSCallback jsCallback, DialogInterface dialog, int which) {
                                        MADPLogger.d(TAG,"权限被取消");
                                        setCallback(jsCallback,"fail","申请权限被拒绝");
                                    }

                                }).rationale((requestCode, rationale) -> {
                            // When the system asks for a rationale, cancelling that dialog reports
                            // failure to JS and also cancels the pending request so it does not
                            // continue.
                            MADPLogger.d(TAG, " request permission rationale ====== request code ：" + requestCode  + "\nrationale : "+rationale);
                            AndPermission.rationaleDialog(mWXSDKInstance.getContext(), rationale).setNegativeButton("取消",(cancelDialog, cancelWhich) -> {
                                        setCallback(jsCallback,"fail","申请权限被拒绝");
                                        rationale.cancel();
                                    }).show();
                        }).start();
                    })).show();
        }else{
            MADPLogger.d(TAG,"已有权限");
            // Permission already held: dispatch without any dialog, using the same type-to-method
            // mapping as onSucceed above.
            switch (type){
                case _Text:
                case _TextShow:
                    break;
                case _Img:
                case _ImgShow:
                    shareUMImg(type,parameter,shareMedia,jsCallback);
                    break;
                case _Web:
                case _WebShow:
                    shareUMWeb(type,parameter,shareMedia,jsCallback);
                    break;
            }
        }
    }

    /**
     * Builds text-only content and a ShareAction bound to the Weex context, which is cast to
     * Activity and so must be one. The raw shareMedia string from JS goes to setShareForm
     * unchanged. The listener maps each outcome to one setCallback: result gives success, while
     * error and cancel give fail with different messages.
     */
    public  void shareUMText(int type,String text,String shareMedia,final JSCallback callback){
        MADPLogger.d(TAG,"share um text ====== type :" +type +"\nmedia :" + shareMedia+"\n");
        ShareContent shareContent = new ShareAction.Builder().setText(text).build();
        ShareAction shareAction = new ShareAction((Activity) mWXSDKInstance.getContext());
        shareAction.setShareContent(shareContent);
        shareAction.setShareForm(shareMedia);
        shareAction.setShareListener(new IShareHandler.ShareListener() {
            @Override
            public void onResult(PlatformEnum shareMedia) {
                MADPLogger.d(TAG, "shareMedia : " + shareMedia);
                setCallback(callback,"success","分享成功");
            }

            @Override
            public void onError(PlatformEnum shareMedia, Throwable throwable) {
                MADPLogger.d(TAG, "error   shareMedia: " + shareMedia);
                setCallback(callback,"fail","分享失败");
            }

            @Override
            public void onCancel(PlatformEnum shareMedia) {
                MADPLogger.d(TAG, "cancel   shareMedia: " + shareMedia);
                setCallback(callback,"fail","分享取消");
            }
        });
        // _TextShow leaves the platform choice to the picker dialog; any other code shares to
        // WX_SCENE right away.
        if (type == _TextShow){
            launchCustomShare(shareAction,callback);
        }else {
            shareAction.setSharePlatform(PlatformEnum.WX_SCENE);
            shareAction.doShare();
        }
    }

    public void shareUMImg(int type,String img64,String shareMedia,final JSCallback callback){
        MADPLogger.d(TAG," share um img ====== type : "+ type +"\nshare_media :"+shareMedia +"\n img64  :"+ img64+"\n");
        // Base64 uses '+' but never a space, so any space is taken to be a '+' that became a space
        // in transit; for example 'ab cd' becomes 'ab+cd' before decoding.
        if (img64.contains(" ")){
            img64 = img64.replaceAll(" ", "+");
        }
        // Only a PNG data-URL prefix is stripped, so images of other types must arrive as bare
        // base64.
        img64 = img64.replace("data:image/png;base64,","");
        // img is null when decoding fails, and it is still passed on to the share content builder.
        Bitmap img = stringtoBitmap(img64) ;
        ShareContent shareContent = new ShareAction.Builder().setBitmap(img).build() ;
        ShareAction shareAction = new ShareAction((Activity) mWXSDKInstance.getContext());
        shareAction.setShareContent(shareContent);
        shareAction.setShareForm(shareMedia);
        shareAction.setShareListener(new IShareHandler.ShareListener() {
            @Override
            public void onResult(PlatformEnum shareMedia) {
                MADPLogger.d(TAG, "shareMedia : " + shareMedia);
                setCallback(callback,"success","分享成功");
            }

            @Override
            public void onError(PlatformEnum shareMedia, Throwable throwable) {
                MADPLogger.d(TAG, "error   shareMedia: " + shareMedia);
                setCallback(callback,"fail","分享失败");
            }

            @Override
            public void onCancel(PlatformEnum shareMedia) {
                MADPLogger.d(TAG, "cancel   shareMedia: " + shareMedia);
                setCallback(callback,"fail","分享取消");
            }
        });
        // _ImgShow opens the picker dialog; _Img shares directly to WX_SCENE.
        if (type == _ImgShow){
            launchCustomShare(shareAction,callback);
        }else {
            shareAction.setSharePlatform(PlatformEnum.WX_SCENE);
            shareAction.doShare();
        }
    }

    /**
     * 启动自定义分享样式
     * @param shareAction
     */
    private void launchCustomShare(ShareAction shareAction,JSCallback callback){
        // Shows a dialog that a touch outside cannot close. Each of the two share buttons sets its
        // platform, shares, then dismisses, so the ShareAction listener reports the outcome; the
        // cancel button reports fail itself without sharing.
        View popView = LayoutInflater.from(mWXSDKInstance.getContext()).inflate(R.layout.custom_share_layout,null,false);
        Dialog dialog = new Dialog(mWXSDKInstance.getContext(),R.style.DialogTheme);
        dialog.setContentView(popView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        popView.findViewById(R.id.lay_wx).setOnClickListener(view -> {
            shareAction.setSharePlatform(PlatformEnum.WX_SCENE);
            shareAction.doShare();
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        });
        popView.findViewById(R.id.lay_wx_circle).setOnClickListener(v -> {
            shareAction.setSharePlatform(PlatformEnum.WX_SCENE_TIMELINE);
            shareAction.doShare();
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        });
        popView.findViewById(R.id.lay_cancel).setOnClickListener(v -> {
            setCallback(callback,"fail","分享取消");
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        });
        // The window is adjusted after show(): padding is zeroed and width set to match parent so
        // the sheet spans the screen, and gravity pins it to the bottom.
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);
    }



    /**
     * Expects a JSON object string with title, content, url and img64; optString turns missing
     * fields into empty strings. Malformed JSON reports fail and returns before any ShareAction is
     * built.
     */
    public void shareUMWeb(int type,String jsonObject , String shareMedia,final JSCallback callback){
        MADPLogger.d(TAG,"share um web ======type : " +type+"\njsonObject : " + jsonObject +
                "\nshare_media : "+ shareMedia +"\n");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj = new JSONObject(jsonObject);
        } catch (JSONException e) {
            setCallback(callback,"fail","分享失败:分享内容格式不正确");
            return;
        }
        String title = jsonObj.optString("title");
        String content = jsonObj.optString("content");
        String webUrl = jsonObj.optString("url");
        String img64 = jsonObj.optString("img64");
        // Unlike shareUMImg, spaces are not turned back into '+' here; only the PNG prefix is
        // removed.
        img64 = img64.replace("data:image/png;base64,","");
        Bitmap img = stringtoBitmap(img64) ;
        ShareContent shareContent = new ShareAction.Builder().setTargetUrl(webUrl).setTitle(title)
                .setDescription(content).setBitmap(img).build();
        ShareAction shareAction = new ShareAction((Activity) mWXSDKInstance.getContext());
        shareAction.setShareContent(shareContent);
        shareAction.setShareForm(shareMedia);
        shareAction.setShareListener(new IShareHandler.ShareListener() {
            @Override
            public void onResult(PlatformEnum shareMedia) {
                MADPLogger.d(TAG, "shareMedia : " + shareMedia);
                setCallback(callback,"success","分享成功");
            }

            @Override
            public void onError(PlatformEnum shareMedia, Throwable throwable) {
                MADPLogger.d(TAG, "error   shareMedia: " + shareMedia);
                setCallback(callback,"fail","分享失败");
            }

            @Override
            public void onCancel(PlatformEnum shareMedia) {
                MADPLogger.d(TAG, "cancel   shareMedia: " + shareMedia);
                setCallback(callback,"fail","分享取消");
            }
        });
        if (type == _WebShow){
            launchCustomShare(shareAction,callback);
        }else {
            shareAction.setSharePlatform(PlatformEnum.WX_SCENE);
            shareAction.doShare();
        }
    }

    /**
     * Maps the channel names wx, qq and weibo to platforms; any other string, including null,
     * gives null, because equals is called on the literal.
     */
    private PlatformEnum getThirdPartyType(String msg) {
        if ("wx".equals(msg)) {
            return PlatformEnum.WX_SCENE;
        } else if ("qq".equals(msg)) {
            return PlatformEnum.QQ;
        } else if ("weibo".equals(msg)) {
            return PlatformEnum.SINA_WEIBO;
        }
        return null;
    }

    /**
     * Starts OAuth on WX_SCENE through the SocialAPI singleton, whose result arrives through
     * onActivityResult. Completion sends status "0", with msg holding the code entry only when the
     * data map has one, so success may come without msg. Error and cancel send the same fail
     * payload with errMsg.
     */
    @JSMethod
    public void loginWX(JSCallback jsCallback) {
        // This replaces the callback that onActivityResult uses for the settings-screen report.
        this.jsCallback = jsCallback;
        final HashMap<String, Object> resultMap = new HashMap<>();
        mSocialApi = SocialAPI.getInstance(mWXSDKInstance.getContext());
        mSocialApi.runOauthApply((Activity) mWXSDKInstance.getContext(), PlatformEnum.WX_SCENE, new ISSOHandler.AuthListener() {
            @Override
            public void onComplete(PlatformEnum platform, int action, Map<String, String> loginDataMap) {
                MADPLogger.d(TAG, "on complete platform :"+ platform);
                // The map is shared by all three listener methods, so it is cleared first to drop
                // keys from any earlier invocation.
                resultMap.clear();
                if (loginDataMap != null && loginDataMap.size() > 0 && loginDataMap.containsKey("code")) {
                    String code = loginDataMap.get("code");
                    resultMap.put("msg", code);
                }
                resultMap.put("status", "0");
                WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            }

            @Override
            public void onError(PlatformEnum platform, int action, Throwable throwable) {
                MADPLogger.d(TAG, "on error platform :"+ platform +"\n");
                resultMap.clear();
                resultMap.put("errMsg", "授权失败");
                resultMap.put("status", "fail");
                WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            }

            @Override
            public void onCancel(PlatformEnum platform, int action) {
                MADPLogger.d(TAG, "on cancel platform :"+ platform +"\n");
                resultMap.clear();
                resultMap.put("status", "fail");
                resultMap.put("errMsg", "授权失败");
                WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            }
        });
    }

    @JSMethod
    public void loginQQ(JSCallback jsCallback) {
        // Same flow as loginWX on the QQ platform, except that a null context is answered at once
        // with code and msg entries, and completion reads access_token instead of code. Unlike
        // loginWX, this leaves the jsCallback field unchanged.
        final HashMap<String, Object> resultMap = new HashMap<>();
        if (mWXSDKInstance.getContext() == null) {
            resultMap.put("code", "6901");
            resultMap.put("msg", "未知异常错误");
            WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            return;
        }
        mSocialApi = SocialAPI.getInstance(mWXSDKInstance.getContext());
        mSocialApi.runOauthApply((Activity) mWXSDKInstance.getContext(), PlatformEnum.QQ, new ISSOHandler.AuthListener() {
            @Override
            public void onComplete(PlatformEnum platform, int action, Map<String, String> loginDataMap) {
                MADPLogger.d(TAG, "on complete platform :"+ platform);
                if (loginDataMap != null && loginDataMap.size() > 0 && loginDataMap.containsKey("access_token")) {
                    String code = loginDataMap.get("access_token");
                    resultMap.put("msg", code);
                }
                resultMap.put("status", "0");
                WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            }

            @Override
            public void onError(PlatformEnum platform, int action, Throwable throwable) {
                MADPLogger.d(TAG, "on error platform :"+ platform +"\n");
                resultMap.clear();
                resultMap.put("errMsg", "授权失败");
                resultMap.put("status", "fail");
                WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            }

            @Override
            public void onCancel(PlatformEnum platform, int action) {
                MADPLogger.d(TAG, "on cancel platform :"+ platform +"\n");
                resultMap.clear();
                resultMap.put("status", "fail");
                resultMap.put("errMsg", "授权失败");
                WexCallbackUtils.invokeCallback(resultMap, jsCallback);
            }
        });
    }

    /**
     * 赋值给前端
     * @param callback   回调
     * @param status     状态
     * @param msg        消息
     */
     final void setCallback(JSCallback callback, String status, String msg) {
        MADPLogger.d(TAG,"status :"+ status +"\nmsg :" + msg+"\n" );
        // A null callback is only logged. Otherwise a fastjson object gets status and then msg for
        // "success" or errMsg for anything else, and is sent as a JSON string; for example
        // ("fail", "x") sends an object holding status "fail" and errMsg "x".
        if (callback != null) {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            try {
                jsonObject.put("status", status);
                if ("success".equals(status)) {
                    jsonObject.put("msg", msg);
                } else {
                    jsonObject.put("errMsg", msg);
                }
            } catch (com.alibaba.fastjson.JSONException e) {
                e.printStackTrace();
            }
            callback.invoke(jsonObject.toJSONString());
        }
    }


    /**
     * Decodes base64 with default flags, then decodes the bytes as an image. Any exception, such
     * as bad base64 or a null string, is swallowed and null returned, and null also comes back
     * when BitmapFactory cannot read the bytes.
     */
    public Bitmap stringtoBitmap(String string){
        Bitmap bitmap=null;
        try {
            byte[] bitmapArray;
            bitmapArray= Base64.decode(string, Base64.DEFAULT);
            bitmap=BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
        }
        return bitmap;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The auth result must reach SocialAPI, or login listeners never fire. Only its own request
        // codes go there: it throws on any other, such as another module's result on this page.
        if (mSocialApi != null && mSocialApi.isOwnRequestCode(requestCode)) {
            mSocialApi.onActivityResult(requestCode, resultCode, data);
        }
        // 20005 is the request code given to the settings dialog in requirePermission; returning
        // from that screen is always reported as a denial to the stored jsCallback.
        if (requestCode == 20005) {
            MADPLogger.d(TAG, "system setting permission callback");
            setCallback(jsCallback,"fail","申请权限被拒绝");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
    }


    /**
     * Finds a Weex component by ref and draws its host view into a new ARGB_8888 bitmap of the
     * view's current size, returning null if the component or view is missing. The host view must
     * be a ViewGroup or the cast throws, and it must be laid out, since a zero width or height
     * makes createBitmap throw.
     */
    private Bitmap getBitmap(String ref) {
        MADPLogger.d(TAG, "ref ======"+ref);
        WXComponent component = findComponent(ref);
        MADPLogger.d(TAG, "component ======"+component);
        if (component == null){
            return null;
        }
        ViewGroup view = (ViewGroup) component.getHostView();
        MADPLogger.d(TAG, "view ======"+view);
        if (view == null) {
            return null;
        }

        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        /* 创建画布canvas */
        Canvas canvas = new Canvas(returnedBitmap);
        /* 定义画布背景颜色 */
        canvas.drawColor(Color.TRANSPARENT);
        view.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Writes the bitmap as a PNG into the external cache dir under a name built from the current
     * time, recycles it, inserts the file into the media store, and asks the media scanner to
     * index it.
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File file = null;
        long time = System.currentTimeMillis();

        try {
            file = new File(mWXSDKInstance.getContext().getExternalCacheDir(), "trc" + "img" + time + ".png");
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled once the file write has been tried, so the caller must not use the bitmap after
        // this call.
        bitmap.recycle();

        try {
            MediaStore.Images.Media.insertImage(mWXSDKInstance.getContext().getContentResolver(), file.getAbsolutePath(), time + ".png", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        mWXSDKInstance.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
