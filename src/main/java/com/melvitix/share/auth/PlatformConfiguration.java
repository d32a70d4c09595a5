/*
 * Keeps one shared platform object for each PlatformEnum value in a static map, filled once when
 * the class is loaded, and lets callers write app credentials and file provider names into those
 * objects. Each setter looks up entries by enum, casts them to the concrete platform type, strips
 * spaces from every string and writes the same value into each entry of that type: the three
 * WeChat scenes, or QQ and QQZone. getPlatform hands back the same instance on every call, so
 * values set here are seen by any later code that reads that platform.
 */
package com.melvitix.share.auth;

import com.melvitix.share.auth.platforms.EmailPlatform;
import com.melvitix.share.auth.platforms.IPlatform;
import com.melvitix.share.auth.platforms.QQPlatform;
import com.melvitix.share.auth.platforms.SmsPlatform;
import com.melvitix.share.auth.platforms.WeChatPlatform;
import com.melvitix.share.auth.platforms.WeiBoPlatform;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfiguration {

    /**
     * Public and mutable: if an entry is replaced with a different platform type, the casts in the
     * setters below throw ClassCastException.
     */
    public static Map<PlatformEnum, IPlatform> configs;

    static {
        configs = new HashMap<>();
        // Each WeChat scene gets its own instance built with its enum value, so the WeChat setters
        // must write to all three.
        configs.put(PlatformEnum.WX_SCENE, new WeChatPlatform(PlatformEnum.WX_SCENE));
        configs.put(PlatformEnum.WX_SCENE_TIMELINE, new WeChatPlatform(PlatformEnum.WX_SCENE_TIMELINE));
        configs.put(PlatformEnum.WX_SCENE_FAVORITE, new WeChatPlatform(PlatformEnum.WX_SCENE_FAVORITE));
        configs.put(PlatformEnum.SINA_WEIBO, new WeiBoPlatform());

        // QQ and QQZone are separate instances, so setQQ and setQQFileProvider write to both.
        configs.put(PlatformEnum.QQ, new QQPlatform(PlatformEnum.QQ));
        configs.put(PlatformEnum.QQZone, new QQPlatform(PlatformEnum.QQZone));
        configs.put(PlatformEnum.SMS, new SmsPlatform());
        configs.put(PlatformEnum.EMAIL, new EmailPlatform());
    }

    public static IPlatform getPlatform(PlatformEnum target) {
        // Returns null for any enum value that was not put into the map in the static block.
        return configs.get(target);
    }

    public static void setQQ(String appId, String appKey) {
        QQPlatform qqPlatform = (QQPlatform) getPlatform(PlatformEnum.QQ);
        // replace(" ", "") removes every plain space, not only those at the ends, so " 1234 56 "
        // becomes "123456"; tabs and other whitespace stay. A null appId throws before any field
        // is written.
        qqPlatform.appId = appId.replace(" ", "");
        qqPlatform.appKey = appKey.replace(" ", "");
        // QQZone receives the same stripped values as QQ, so both entries share one set of
        // credentials.
        QQPlatform qqZonePlatform = (QQPlatform) getPlatform(PlatformEnum.QQZone);
        qqZonePlatform.appId = appId.replace(" ", "");
        qqZonePlatform.appKey = appKey.replace(" ", "");
    }

    public static void setQQFileProvider(String fileProvider) {
        QQPlatform qqPlatform = (QQPlatform) getPlatform(PlatformEnum.QQ);
        qqPlatform.fileProvider = fileProvider.replace(" ", "");
        QQPlatform qqZonePlatform = (QQPlatform) getPlatform(PlatformEnum.QQZone);
        qqZonePlatform.fileProvider = fileProvider.replace(" ", "");

    }

    public static void setSinaFileProvider(String fileProvider) {
        WeiBoPlatform weiBoPlatform = (WeiBoPlatform) getPlatform(PlatformEnum.SINA_WEIBO);
        // Weibo has a single entry, so only one object is updated.
        weiBoPlatform.fileProvider = fileProvider.replace(" ", "");
    }

    public static void setSinaWeibo(String appId, String appKey, String redirectUrl) {
        WeiBoPlatform weiBoPlatform = (WeiBoPlatform) getPlatform(PlatformEnum.SINA_WEIBO);
        weiBoPlatform.appId = appId.replace(" ", "");
        weiBoPlatform.appKey = appKey.replace(" ", "");
        // The redirect URL is stripped of spaces the same way as the credentials.
        weiBoPlatform.redirectUrl = redirectUrl.replace(" ", "");
    }

    public static void setWeChat(String appId, String appKey) {
        WeChatPlatform weChatPlatform = (WeChatPlatform) getPlatform(PlatformEnum.WX_SCENE);
        weChatPlatform.appId = appId.replace(" ", "");
        weChatPlatform.appKey = appKey.replace(" ", "");

        // The timeline and favorite scenes are updated with the same values as the chat scene.
        WeChatPlatform weChatTimelinePlatform = (WeChatPlatform) getPlatform(PlatformEnum.WX_SCENE_TIMELINE);
        weChatTimelinePlatform.appId = appId.replace(" ", "");
        weChatTimelinePlatform.appKey = appKey.replace(" ", "");

        WeChatPlatform weChatFavoritePlatform = (WeChatPlatform) getPlatform(PlatformEnum.WX_SCENE_FAVORITE);
        weChatFavoritePlatform.appId = appId.replace(" ", "");
        weChatFavoritePlatform.appKey = appKey.replace(" ", "");
    }

    public static void setWeChatFileProvider(String fileProvider) {
        WeChatPlatform wechatPlatform = (WeChatPlatform) getPlatform(PlatformEnum.WX_SCENE);
        // All three WeChat entries receive the same stripped file provider name.
        wechatPlatform.fileProvider = fileProvider.replace(" ", "");

        WeChatPlatform weChatTimelinePlatform = (WeChatPlatform) getPlatform(PlatformEnum.WX_SCENE_TIMELINE);
        weChatTimelinePlatform.fileProvider = fileProvider.replace(" ", "");

        WeChatPlatform weChatFavoritePlatform = (WeChatPlatform) getPlatform(PlatformEnum.WX_SCENE_FAVORITE);
        weChatFavoritePlatform.fileProvider = fileProvider.replace(" ", "");
    }

}
