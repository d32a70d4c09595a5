/*
 * Routes authorization, profile, status and share requests to one SSOHandler per platform. The
 * constructor builds handlers by reflection from each supported platform's configured class name
 * and stores them in instanceMap, which InnerHelper shares to validate a call before it is
 * forwarded. Each public request first passes InnerHelper.check, substitutes a logging listener
 * when none is given, and on failure reports an error instead of calling a handler. Lookups by
 * platform refresh the handler with the facade's context and that platform's configuration, while
 * onActivityResult finds its handler by request code.
 */
package com.melvitix.share.auth.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvitix.share.auth.PlatformConfiguration;
import com.melvitix.share.auth.PlatformEnum;
import com.melvitix.share.auth.platforms.IPlatform;
import com.melvitix.share.auth.share.action.ShareAction;
import com.melvitix.share.auth.util.CSIIShareLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：处理相关逻辑
 */
public final class InternalFacade {
    private final static String TAG = "InternalFacade";
    /**
     * Filled in the constructor and by add; the WeChat timeline and favorite keys may hold the
     * same instance as WX_SCENE, so state set through one key is seen through the others.
     */
    private final Map<PlatformEnum, SSOHandler> instanceMap = new HashMap<>();
    private final List<PlatformEnum> configurations;
    private Context context;
    private InnerHelper helper;

    public InternalFacade(Context context) {
        configurations = PlatformEnum.getSupportPlatforms();
        // InnerHelper receives this very map, not a copy, so handlers added later are visible to
        // its checks.
        this.helper = new InnerHelper(instanceMap);
        this.context = context;
        // Must run after configurations is assigned, since it iterates that list.
        createHandlerInstances();
    }

    /**
     * 映射SSOHandler配置到instanceMap集合中
     */
    private void createHandlerInstances() {
        // Order matters: the timeline and favorite entries copy whatever is stored for WX_SCENE at
        // that moment, so WX_SCENE must come earlier in the list or they get null.
        for (PlatformEnum pe : configurations) {
            String handlerConfiguration = pe.getHandlerConfiguration();
            SSOHandler handler;
            if (pe == PlatformEnum.WX_SCENE_TIMELINE || pe == PlatformEnum.WX_SCENE_FAVORITE) {
                //微信分享的朋友圈、收藏与 WX_SCENE 共用同一个handler
                handler = instanceMap.get(PlatformEnum.WX_SCENE);
            } else {
                // A class that cannot be loaded or built yields null, which is still stored;
                // InnerHelper later rejects that platform as having no handler.
                handler = obtainHandler(handlerConfiguration);
            }
            instanceMap.put(pe, handler);
        }

    }


    /**
     * 根据请求码找到对应平台的handler
     *
     * @param requestCode
     * @return
     */
    private SSOHandler obtainHandler(int requestCode) {
        // Any request code not listed here throws IllegalArgumentException. A new platform needs
        // its codes added, or onActivityResult will ignore its results.
        switch (requestCode) {
            case 10001:
                return instanceMap.get(PlatformEnum.WX_SCENE);
            // This code resolves through the WX_SCENE_FAVORITE key, which holds WX_SCENE's
            // instance when the constructor could copy it.
            case 10002:
                return instanceMap.get(PlatformEnum.WX_SCENE_FAVORITE);
            case 10103:
            case 11101:
                return instanceMap.get(PlatformEnum.QQ);
            case 30001:
            case 30002:
            case 30003:
                return instanceMap.get(PlatformEnum.SINA_WEIBO);
            case 40001:
                return instanceMap.get(PlatformEnum.SMS);
            case 50001:
                return instanceMap.get(PlatformEnum.EMAIL);
            default:
                throw new IllegalArgumentException("please implement requestCode = " + requestCode);
        }
    }

    /**
     * @param className
     * @return SSOHander
     */
    private SSOHandler obtainHandler(String className) {
        try {
            // The name comes from PlatformEnum.getHandlerConfiguration; newInstance needs an
            // accessible no-argument constructor on that class.
            Class<?> clz = Class.forName(className);
            return (SSOHandler) clz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fallback for callers that pass no listener: results are only logged, never delivered
     * elsewhere.
     */
    private ISSOHandler.AuthListener obtainListener() {
        return new ISSOHandler.AuthListener() {

            @Override
            public void onComplete(PlatformEnum platform, int action, Map<String, String> map) {
                CSIIShareLogUtils.d(TAG, "onComplete: platform = " + platform + ",action = " + action + ",map = " + map);
            }

            @Override
            public void onError(PlatformEnum platform, int action, Throwable throwable) {
                CSIIShareLogUtils.d(TAG, "onError: platform = " + platform + ",action = " + action + ",throwable = " + throwable);
            }

            @Override
            public void onCancel(PlatformEnum platform, int action) {
                CSIIShareLogUtils.d(TAG, "onCancel: platform = " + platform + ",action = " + action);
            }
        };
    }

    /**
     * Same logging-only fallback for share calls.
     */
    private IShareHandler.ShareListener obtainShareListener() {
        return new IShareHandler.ShareListener() {
            @Override
            public void onError(PlatformEnum shareMedia, Throwable throwable) {
                CSIIShareLogUtils.d(TAG, "onError: shareMedia = " + shareMedia + ", throwable = " + throwable);
            }

            @Override
            public void onCancel(PlatformEnum shareMedia) {
                CSIIShareLogUtils.d(TAG, "onCancel: shareMedia = " + shareMedia);
            }

            @Override
            public void onResult(PlatformEnum shareMedia) {
                CSIIShareLogUtils.d(TAG, "onResult: shareMedia = " + shareMedia);
            }
        };
    }

    /**
     * Replaces or adds the handler for this one key only; WeChat scene keys that shared WX_SCENE's
     * instance keep the old one. Null arguments are ignored without a log.
     */
    public void add(PlatformEnum pe, SSOHandler handler) {
        if (pe == null || handler == null) return;
        instanceMap.put(pe, handler);
    }


    public void applyAuthorize(Activity activity, PlatformEnum media, ISSOHandler.AuthListener listener) {
        CSIIShareLogUtils.d(TAG, "media :" + media);
        if (helper.check(activity, media)) {
            if (listener == null) {
                listener = obtainListener();
            }
            // check has already confirmed a non-null handler that supports authorization, so this
            // lookup cannot return null here.
            this.obtainHandler(media).applyAuthorize(activity, listener);

        } else {
            if (listener == null) {
                listener = obtainListener();
            }
            // The handler is never called; action -1 marks the failed pre-check.
            listener.onError(media, -1, new Throwable("没有配置相关的appId,appKey"));
        }
    }

    /**
     * Same flow as applyAuthorize, including the requirement that the platform supports
     * authorization.
     */
    public void deleteAuthorize(Activity activity, PlatformEnum media, ISSOHandler.AuthListener listener) {
        if (helper.check(activity, media)) {
            if (listener == null) {
                listener = obtainListener();
            }
            this.obtainHandler(media).deleteAuthorize(activity, listener);

        } else {
            if (listener == null) {
                listener = obtainListener();
            }
            listener.onError(media, -1, new Throwable("没有配置相关的appId,appKey"));
        }
    }

    /**
     * Fetches the profile through callApiProfile under the same pre-check and fallback-listener
     * rules.
     */
    public void getPlatformInfo(Activity activity, PlatformEnum media, ISSOHandler.AuthListener listener) {
        if (helper.check(activity, media)) {
            if (listener == null) {
                listener = obtainListener();
            }
            this.obtainHandler(media).callApiProfile(activity, listener);

        } else {
            if (listener == null) {
                listener = obtainListener();
            }
            listener.onError(media, -1, new Throwable("没有配置相关的appId,appKey"));
        }
    }


    /**
     * Returns false without asking the handler when the context is null, the platform is
     * unconfigured, has no handler or does not support authorization.
     */
    public boolean isAuthorized(Activity activity, PlatformEnum media) {
        if (helper.check(activity, media)) {
            return obtainHandler(media).isAuthorized(activity);
        } else {
            return false;
        }
    }

    /**
     * Because check requires authorization support, a platform without it reports false here
     * whether or not its app is present.
     */
    public boolean isInstalled(Activity activity, PlatformEnum media) {
        if (helper.check(activity, media)) {
            return obtainHandler(media).isInstalled(activity);
        } else {
            return false;
        }
    }

    /**
     * Each lookup calls onCreate again, so the handler's context and platform configuration are
     * refreshed on every request routed by platform; with the base onCreate, a shared WeChat
     * instance holds the configuration of the key used last.
     */
    public SSOHandler obtainHandler(PlatformEnum media) {
        // The facade's constructor context is passed, not the activity of the current request.
        Context context = this.context;
        SSOHandler handler = instanceMap.get(media);
        if (handler != null) {
            handler.onCreate(context, PlatformConfiguration.getPlatform(media));
        }
        return handler;
    }

    /**
     * Whether a request code is one of the platforms' own, that is, one onActivityResult takes.
     */
    public boolean isOwnRequestCode(int requestCode) {
        // Relies on the switch throwing for unknown codes; a listed code counts as own even when
        // its platform's map entry is null, which onActivityResult guards against.
        try {
            obtainHandler(requestCode);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Goes through the request-code lookup and does not call onCreate, so the handler keeps the
     * state from its last lookup. A request code of no platform is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isOwnRequestCode(requestCode)) return;
        SSOHandler handler = this.obtainHandler(requestCode);
        if (handler != null) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Unlike the authorization calls, sharing does not require authorization support: only a
     * non-null context and platform, a configuration not marked unconfigured, and a stored
     * handler.
     */
    public void share(Activity activity, ShareAction action, IShareHandler.ShareListener listener) {
        if (helper.check(activity, action)) {

            if (listener == null) {
                listener = obtainShareListener();
            }
            SSOHandler handler = this.obtainHandler(action.getSharePlatform());
            // callFrom stays stored on the handler, shared instances included, until the next
            // share overwrites it.
            handler.setCallFrom(action.getShareForm());
            handler.share(activity, action.getShareContent(), listener);
        } else {
            if (listener == null) {
                listener = obtainShareListener();
            }
            listener.onError(action.getSharePlatform(), new Throwable("没有配置相关的appId,appKey"));
        }

    }

    /**
     * Holds the facade's own map, so it checks exactly the handlers the facade dispatches to.
     */
    public static class InnerHelper {
        private Map<PlatformEnum, SSOHandler> map;

        public InnerHelper(Map<PlatformEnum, SSOHandler> map) {
            this.map = map;
        }

        private boolean check(Context context) {
            if (context == null) {
                CSIIShareLogUtils.e(TAG, "Context is null");
                return false;
            }
            return true;
        }

        private boolean check(PlatformEnum media) {
            IPlatform platform = PlatformConfiguration.configs.get(media);

            // A platform with no configuration entry passes this step; only one present but
            // reporting itself unconfigured fails.
            if (platform != null && !platform.isConfigured()) {
                CSIIShareLogUtils.e(TAG, media + ": 没有配置相关的Appkey、Secret");
                return false;
            }

            // A null entry, from a failed reflective build or an uncopied WeChat scene, fails
            // here.
            SSOHandler handler = this.map.get(media);
            if (handler == null) {
                CSIIShareLogUtils.e(TAG, "没有配置 " + media + " 的jar包");
                return false;
            }
            return true;
        }

        public boolean check(Activity activity, ShareAction shareAction) {
            boolean checkResult = check(activity);
            if (!checkResult) return false;
            PlatformEnum media = shareAction.getSharePlatform();
            // A null share platform fails without any log message.
            if (media == null) {
                return false;
            } else {
                return check(media);
            }
        }

        public boolean check(Context context, PlatformEnum media) {
            boolean checkResult = check(context);
            if (!checkResult) return false;
            checkResult = check(media);
            if (!checkResult) return false;
            // Non-null here because check(media) has just rejected a missing handler.
            SSOHandler handler = this.map.get(media);
            if (!handler.isSupportAuthorize()) {
                CSIIShareLogUtils.w(TAG, media.toString() + "平台不支持授权,无法完成操作");
                return false;
            }
            return true;
        }


    }
}
