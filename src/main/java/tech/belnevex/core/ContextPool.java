/*
 * Keeps one list of page contexts behind the pool's own lock and hands them out three ways:
 * get(Activity) returns the context an activity already holds or lets it claim one, get(Bundle)
 * looks only at unclaimed contexts, and find matches the worker's stage tag. A context leaves the
 * list through remove(Activity), which also closes its stage, or through remove(MADContext), which
 * does not. MADContext is a thin facade: page-level calls go to its Stage, and app-level calls go
 * to the shared ServiceWorker.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import worker.ServiceWorker;
import worker.Stage;

/**
 * 页面上下文池
 * One MADContext per open stage page. A context is added when the worker launches the stage and
 * is claimed by the first activity started with its launch extras (__Path, __Name).
 */
public class ContextPool {

    /**
     * Single shared instance; the private constructor below keeps any other instance from being
     * made.
     */
    private static final ContextPool pool = new ContextPool();

    /**
     * Read and written only while holding this pool's monitor, so concurrent add, get and remove
     * calls never see the list mid-change.
     */
    private final List<MADContext> contexts = new ArrayList<>();

    private ContextPool() {
    }

    public static ContextPool sharedPool() {
        return pool;
    }

    /**
     * Duplicates are not checked, so adding the same context twice leaves two entries.
     */
    public synchronized void add(MADContext madContext) {
        contexts.add(madContext);
    }

    /**
     * The activity's context: the one it claimed, else the oldest unclaimed context of its launch
     * extras (which it then claims), else null.
     */
    public synchronized MADContext get(Activity activity) {
        if (activity == null) {
            return null;
        }
        // First pass: a context this activity already claimed, so repeated calls from the same
        // page return the same object.
        for (MADContext madContext : contexts) {
            if (madContext.mActivity == activity) {
                return madContext;
            }
        }
        // getExtras may be null; get(Bundle) returns null for that. Claiming sets mActivity, so
        // the next call hits the first loop and get(Bundle) never hands this context to another
        // activity. Two contexts with equal name and path go to two activities in order: the first
        // gets the older, the second the newer.
        MADContext madContext = activity.getIntent() == null ? null : get(activity.getIntent().getExtras());
        if (madContext != null) {
            madContext.mActivity = activity;
        }
        return madContext;
    }

    /**
     * The oldest context of these launch extras that no activity holds, or null.
     */
    public synchronized MADContext get(Bundle launchExtras) {
        // Without a stage name nothing matches, so a path alone never finds a context.
        if (launchExtras == null || TextUtils.isEmpty(launchExtras.getString(Router.EXTRA_NAME))) {
            return null;
        }
        for (MADContext madContext : contexts) {
            // TextUtils.equals counts two nulls as equal, so a context with no path matches extras
            // with no path.
            if (madContext.mActivity == null
                    && TextUtils.equals(madContext.launchExtras.getString(Router.EXTRA_NAME), launchExtras.getString(Router.EXTRA_NAME))
                    && TextUtils.equals(madContext.launchExtras.getString(Router.EXTRA_PATH), launchExtras.getString(Router.EXTRA_PATH))) {
                return madContext;
            }
        }
        return null;
    }

    /**
     * The context of the worker's page tag, or null.
     */
    public synchronized MADContext find(String tag) {
        for (MADContext madContext : contexts) {
            // The first context in insertion order whose stage tag equals tag.
            if (madContext.stage.getTag().equals(tag)) {
                return madContext;
            }
        }
        return null;
    }

    /**
     * The activity's page is gone: its context leaves the pool and its stage the worker's stack.
     */
    public void remove(Activity activity) {
        MADContext removed = null;
        synchronized (this) {
            for (MADContext madContext : contexts) {
                if (madContext.mActivity == activity) {
                    removed = madContext;
                    break;
                }
            }
            // If nothing matched, removed is still null here and close is skipped below.
            contexts.remove(removed);
        }
        if (removed != null) {
            // Called after the synchronized block, so the pool's lock is not held while the stage
            // closes.
            removed.stage.close();
        }
    }

    /**
     * Unlike remove(Activity), this leaves the stage open.
     */
    public synchronized void remove(MADContext madContext) {
        contexts.remove(madContext);
    }

    /**
     * 页面上下文
     * What a stage page may ask of the worker: its params, path and mapped URLs, navigation,
     * storage, token, env and central values.
     */
    public static class MADContext {

        /**
         * Null until an activity claims the context in get(Activity); non-null means it is no
         * longer offered by get(Bundle).
         */
        public Activity mActivity;
        private final ServiceWorker worker;
        private final Stage stage;
        private final Bundle launchExtras;

        public MADContext(ServiceWorker worker, Stage stage, Bundle launchExtras) {
            this.worker = worker;
            this.stage = stage;
            this.launchExtras = launchExtras;
        }

        public String getParam(String name) {
            return stage.getParam(name);
        }

        public String getPath() {
            return stage.getPath();
        }

        public String getExtra() {
            return stage.getExtra();
        }

        public String getMappedUrl(String raw) {
            return stage.getMappedUrl(raw);
        }

        public String getMappedFileUrl(String raw) {
            return stage.getMappedFileUrl(raw);
        }

        public void launchStage(String stageId) {
            stage.launchStage(stageId);
        }

        public void replaceStage(String stageId) {
            stage.replaceStage(stageId);
        }

        public void next() {
            stage.next();
        }

        public void finish() {
            stage.finish();
        }

        public void finishTo(String stageId) {
            stage.finishTo(stageId);
        }

        public void finishWithReturnValue(String value) {
            stage.finishWithReturnValue(value);
        }

        public String getReturnValue() {
            return stage.getReturnValue();
        }

        public String navigationGetCurrent() {
            return worker.navigationGetCurrent();
        }

        public long isStageAvailable(String stageId) {
            return worker.isStageAvailable(stageId);
        }

        public void shutdown() {
            worker.shutdown();
        }

        public String sessionGetString(String name) {
            return worker.sessionGetString(name);
        }

        public void sessionSetString(String name, String value) {
            worker.sessionSetString(name, value);
        }

        public String secureGetString(String name) {
            return worker.secureGetString(name);
        }

        public void secureSetString(String name, String value) {
            worker.secureSetString(name, value);
        }

        public String secureGetSm4(String name) {
            return worker.secureGetSm4(name);
        }

        public void secureSetSm4(String name, String value) {
            worker.secureSetSm4(name, value);
        }

        public boolean clearCache() {
            // Turns the worker's numeric status into a boolean: true only when it returns 0.
            return worker.clearCache() == 0L;
        }

        public void clearData() {
            worker.clearData();
        }

        public long setToken(String jwt) {
            return worker.setToken(jwt);
        }

        public long checkToken() {
            return worker.checkToken();
        }

        public void clearToken() {
            worker.clearToken();
        }

        public String getTokenClaimKeys() {
            return worker.getTokenClaimKeys();
        }

        public String getTokenClaimString(String name) {
            return worker.getTokenClaimString(name);
        }

        public String envGet(String name) {
            return worker.envGet(name);
        }

        public String getEnvKeys() {
            return worker.getEnvKeys();
        }

        public void switchEnv(String name) {
            worker.switchEnv(name);
        }

        public String getAppInfo() {
            // App info is the central value stored under the key app_info.
            return worker.getCentralString("app_info");
        }

        public String getRegistryString(String name) {
            return worker.getRegistryString(name);
        }

        public String getUserGroup() {
            // The user group is the central value stored under the key user_group.
            return worker.getCentralString("user_group");
        }

        public String deviceSignature() {
            return worker.deviceSignature();
        }

        public long refreshCentral() {
            return worker.refreshCentral();
        }

        public long refreshRepo(String repo) {
            // A null repo is sent as the empty string.
            return worker.refreshRepo(repo == null ? "" : repo);
        }

        public long handleGray(String payload) {
            return worker.handleGray(payload);
        }

        public long handleQRCode(String code) {
            return worker.handleQRCode(code);
        }

        public String proxyGetAddress() {
            return worker.proxyGetAddress();
        }

        public String proxyGetHost() {
            return worker.proxyGetHost();
        }

        public long proxyGetPort() {
            return worker.proxyGetPort();
        }

        public String getTimestamp() {
            return worker.getTimestamp();
        }

        public void setTimestamp(String pack) {
            worker.setTimestamp(pack);
        }

        public String hashSHA256(String text) {
            return worker.hashSHA256(text);
        }

        /**
         * A page event goes to analytics once Countly is initialised.
         */
        public void recordEvent(String id, String payload) {
            // Before Countly is initialised the event is dropped with no error.
            if (Countly.sharedInstance().isInitialized()) {
                Countly.sharedInstance().recordEvent(id, payload);
            }
        }
    }
}
