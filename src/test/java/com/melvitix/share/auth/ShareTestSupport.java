/*
 * Gives every Robolectric test in the share library the same starting point. reset clears the
 * SocialAPI singleton field through reflection and puts new, unconfigured platform objects into
 * PlatformConfiguration.configs. installApp makes the shadow package manager report a package as
 * installed, and idleMain runs queued main-looper work. Recorder implements both the auth and the
 * share listener interfaces and turns each callback into one line of text, so a test can compare
 * the whole event list with a single assertEquals. Tests call reset before they set keys, because
 * reset replaces the config entries.
 */
package com.melvitix.share.auth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.melvitix.share.auth.external.SocialAPI;
import com.melvitix.share.auth.handlers.ISSOHandler;
import com.melvitix.share.auth.handlers.IShareHandler;
import com.melvitix.share.auth.platforms.QQPlatform;
import com.melvitix.share.auth.platforms.WeChatPlatform;
import com.melvitix.share.auth.platforms.WeiBoPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Test support: a fresh share library state, a fake installed app, and a listener that records what it hears. */
public final class ShareTestSupport {

    private ShareTestSupport() {
    }

    /** Forgets the SocialAPI singleton and every platform key, as after a fresh start of the app. */
    public static void reset() throws Exception {
        // The static field named instance is set to null, so the SocialAPI object a previous test
        // left in it is no longer held there.
        Field instance = SocialAPI.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each of the three WeChat scenes gets its own WeChatPlatform built with that scene, so a
        // key set in an earlier test is gone for every scene.
        for (PlatformEnum scene : new PlatformEnum[]{PlatformEnum.WX_SCENE, PlatformEnum.WX_SCENE_TIMELINE, PlatformEnum.WX_SCENE_FAVORITE}) {
            PlatformConfiguration.configs.put(scene, new WeChatPlatform(scene));
        }
        // QQ and QQZone use the same platform class, but each gets a separate instance under its
        // own enum key; Weibo's platform takes no scene.
        PlatformConfiguration.configs.put(PlatformEnum.QQ, new QQPlatform(PlatformEnum.QQ));
        PlatformConfiguration.configs.put(PlatformEnum.QQZone, new QQPlatform(PlatformEnum.QQZone));
        PlatformConfiguration.configs.put(PlatformEnum.SINA_WEIBO, new WeiBoPlatform());
    }

    /**
     * The ApplicationInfo carries the same package name as the PackageInfo, so lookups that read
     * applicationInfo also find the package.
     */
    public static void installApp(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the tasks already posted to the main looper; share tests call it before they look for
     * started intents or listener events.
     */
    public static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records each answer as text, e.g. "error QQ 0 没有安装QQ" or "result SMS". */
    public static class Recorder implements ISSOHandler.AuthListener, IShareHandler.ShareListener {
        /**
         * Events are kept in call order, and tests assert on this list directly.
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public void onComplete(PlatformEnum platform, int action, Map<String, String> map) {
            // Copying the map into a TreeMap prints its keys sorted, e.g. {access_token=WBTOKEN,
            // expires_in=3600, uid=U1}, which gives a stable string to compare. A null map prints
            // as null, as the delete callbacks show.
            events.add("complete " + platform + " " + action + " " + (map == null ? null : new TreeMap<>(map)));
        }

        @Override
        public void onError(PlatformEnum platform, int action, Throwable throwable) {
            // In the authorize tests, action is 0 for apply and 1 for delete.
            events.add("error " + platform + " " + action + " " + throwable.getMessage());
        }

        @Override
        public void onCancel(PlatformEnum platform, int action) {
            events.add("cancel " + platform + " " + action);
        }

        /**
         * Share callbacks have no action code, so their lines lack that field, e.g. "error SMS"
         * followed by the message.
         */
        @Override
        public void onError(PlatformEnum shareMedia, Throwable throwable) {
            events.add("error " + shareMedia + " " + throwable.getMessage());
        }

        @Override
        public void onCancel(PlatformEnum shareMedia) {
            events.add("cancel " + shareMedia);
        }

        @Override
        public void onResult(PlatformEnum shareMedia) {
            events.add("result " + shareMedia);
        }
    }
}
