/*
 * Lists the share targets and ties each one to the fully qualified name of its handler class.
 * Several values share one handler name: the three WeChat scenes share one, and QQ and QQZone
 * share another. getSupportPlatforms returns all eight values in declaration order.
 */
package com.melvitix.share.auth;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享时所需要选择的平台
 * 新添加的平台请配置PlatformConfiguration
 */
public enum PlatformEnum {

    /**
     * 微信聊天平台
     */
    WX_SCENE("com.melvitix.share.auth.wx.WXSSOHandler"),
    /**
     * 微信朋友圈
     */
    WX_SCENE_TIMELINE("com.melvitix.share.auth.wx.WXSSOHandler"),
    /**
     * 微信收藏平台
     */
    WX_SCENE_FAVORITE("com.melvitix.share.auth.wx.WXSSOHandler"),
    /**
     * 新浪微博
     */
    SINA_WEIBO("com.melvitix.share.auth.sina.SinaSSOHandler"),
    /**
     * qq聊天平台
     */
    QQ("com.melvitix.share.auth.qq.QQSSOHandler"),
    /**
     * qq空间
     */
    QQZone("com.melvitix.share.auth.qq.QQSSOHandler"),

    /**
     * 短信
     */
    SMS("com.melvitix.share.auth.sms.SmsSSOHandler"),
    /**
     * 邮箱
     */
    EMAIL("com.melvitix.share.auth.email.EmailSSOHandler");


    /**
     * 平台实现类的名字
     */
    public String handlerConfiguration;

    /**
     * 支持的platform
     */
    private static List<PlatformEnum> platforms = new ArrayList<>();

    private PlatformEnum(String handlerConfiguration){
        this.handlerConfiguration = handlerConfiguration;
    }


    /**
     * 根据平台名称转换到对应的枚举
     */
    @Deprecated
    public static PlatformEnum convertToEnum(String platformName){
        // A null or empty name returns null without searching.
        if(TextUtils.isEmpty(platformName)) {
            return null;
        }
        PlatformEnum[] pes = PlatformEnum.values();
        if(pes.length > 0){
            for (PlatformEnum p : pes) {
                // Compares the constant's name with the argument exactly and case-sensitively, and
                // the argument is not trimmed, so "QQZone" matches but "qqzone" or " QQ" returns
                // null.
                if(p.toString().trim().equals(platformName)){
                    return p;
                }
            }

        }

        return null;
    }

    /**
     * 添加所支持的平台以进行配置
     */
    public static List<PlatformEnum> getSupportPlatforms(){
        // The same static list is cleared and refilled on every call, so a list returned earlier
        // is the same object and any changes a caller made to it are wiped.
        platforms.clear();
        platforms.add(PlatformEnum.WX_SCENE);
        platforms.add(PlatformEnum.WX_SCENE_TIMELINE);
        platforms.add(PlatformEnum.WX_SCENE_FAVORITE);
        platforms.add(PlatformEnum.SINA_WEIBO);
        platforms.add(PlatformEnum.QQ);
        platforms.add(PlatformEnum.QQZone);
        platforms.add(PlatformEnum.SMS);
        platforms.add(PlatformEnum.EMAIL);
        return platforms;
    }

    /**
     * 返回平台实现类的名字
     */
    public String getHandlerConfiguration(){
        return  handlerConfiguration;
    }
}
