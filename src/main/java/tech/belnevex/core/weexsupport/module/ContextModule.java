/*
 * Exposes the per-Activity context object to Weex JavaScript pages as a module: nearly every
 * method looks up the ContextPool.MADContext registered for the Activity behind the current Weex
 * instance and forwards the call to it. When no context is registered, getters fall back to a
 * fixed default ("" for strings, usually -1 for numbers) and actions only write a debug log, so a
 * page never gets an exception for a missing context. Beyond plain forwarding, setToken copies JWT
 * claims into Countly user data, and clearToken logs the Countly user out. statusBarDarkFont
 * builds an ImmersionBar configuration from page parameters, and getDeviceInfo reads the status
 * bar height straight from system resources. Every lookup casts the instance context to Activity,
 * so the module expects Weex pages hosted directly in an Activity.
 */
package tech.belnevex.core.weexsupport.module;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.UserData;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.interfaces.ActivityCallbacks;
import com.gyf.immersionbar.ImmersionBar;
import tech.belnevex.core.utils.MADPLogger;
import tech.belnevex.core.utils.NumberParser;

/**
 * Magician 全局模块
 */
public class ContextModule extends WXModule
{
    /**
     * Returns the context's own token check result, or -1 when the Activity has no registered
     * context; callers must treat -1 as "no context" rather than a token state.
     */
    @JSMethod(uiThread = false)
    public long checkToken() {
        // The pool is queried twice, once for the null check and once for the call; the same
        // pattern repeats in every forwarding method below.
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? -1 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).checkToken();
    }

    /**
     * Returns false both when no context exists and when the context reports that clearing failed,
     * so the page cannot tell the two apart.
     */
    @JSMethod(uiThread = false)
    public boolean clearCache() {
        MADPLogger.d(ContextModule.class.getSimpleName(), "ContextModule clearCache");
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).clearCache();
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行clearCache操作");
        }
        return false;
    }

    /**
     * Fire-and-forget from JavaScript: the result, if any, is not reported back, and the
     * no-context case is visible only in the debug log.
     */
    @JSMethod(uiThread = false)
    public void clearData() {
        MADPLogger.d(ContextModule.class.getSimpleName(), "ContextModule clearData");
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).clearData();
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行clearData操作");
        }
    }

    /**
     * Clears the token held by the context, then always logs the Countly user out, even when no
     * context was found.
     */
    @JSMethod(uiThread = false)
    public void clearToken() {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).clearToken();
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行clearToken操作");
        }
        // Placed outside the if/else so the analytics logout happens regardless of whether the
        // context could clear its token, mirroring the Countly login done in setToken.
        Countly.userData.outLogin();
    }

    /**
     * String getters like this one return "" instead of null when no context exists, so JavaScript
     * receives an empty string in that case.
     */
    @JSMethod(uiThread = false)
    public String deviceSignature() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).deviceSignature();
    }

    /**
     * Looks up an environment value by name; a missing context and a value stored as "" both read
     * as "".
     */
    @JSMethod(uiThread = false)
    public String envGet(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).envGet(name);
    }

    /**
     * uiThread = false means Weex invokes this off the UI thread; whatever finish() does to the
     * Activity is left to the context to schedule.
     */
    @JSMethod(uiThread = false)
    public void finish() {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).finish();
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行finish()操作");
        }
    }

    /**
     * Unlike most methods here, this uses the annotation's default threading, so Weex dispatches
     * it on the UI thread.
     */
    @JSMethod
    public void finishTo(String stage) {
        MADPLogger.d(ContextModule.class.getSimpleName(), "ContextModule finishTo stage:" + stage);
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).finishTo(stage);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行finishTo(" + stage + ")" +
                    "操作");
        }
    }

    /**
     * The value is handed to the context, which exposes it again through getReturnValue.
     */
    @JSMethod(uiThread = false)
    public void finishWithReturnValue(String value) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).finishWithReturnValue(value);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行finishWithReturnValue" +
                    "(" + value + ")操作");
        }
    }

    /**
     * Returns whatever string the context builds for app info, or "" without a context.
     */
    @JSMethod(uiThread = false)
    public String getAppInfo() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getAppInfo();
    }

    /**
     * Does not use the ContextPool at all, so it works for any context type, including ones that
     * are not an Activity.
     */
    @JSMethod(uiThread = false)
    public Map<String, Object> getDeviceInfo() {
        Map<String,Object> result = new HashMap<>();
        // A null context yields an empty map rather than an exception.
        if (mWXSDKInstance.getContext() != null) {
            Resources resources =  mWXSDKInstance.getContext().getResources();
            // Looks up the framework dimension resource by name at runtime; getIdentifier returns
            // 0 when it does not exist.
            int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");
            // Only positive ids are real resources; with id 0 the key is omitted and JavaScript
            // receives an empty map.
            if(statusBarHeightId>0){
                // Value is in pixels, e.g. a device whose status bar is 24dp at density 3.0 yields
                // 72.
                int statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
                result.put("status_bar_height", statusBarHeight);
            }
        }
        return result;
    }

    /**
     * Returns the context's list of environment keys as one string, or "" without a context.
     */
    @JSMethod(uiThread = false)
    public String getEnvKeys() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getEnvKeys();
    }

    @JSMethod(uiThread = false)
    public String getExtra() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getExtra();
    }

    /**
     * Mapped-URL lookups return "" when no context exists, which callers cannot distinguish from a
     * mapping to an empty URL.
     */
    @JSMethod(uiThread = false)
    public String getMappedFileUrl(String raw) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getMappedFileUrl(raw);
    }

    @JSMethod(uiThread = false)
    public String getMappedUrl(String raw) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getMappedUrl(raw);
    }

    /**
     * Reads a launch parameter by name; statusBarDarkFont uses the same lookup for its x-
     * parameters.
     */
    @JSMethod(uiThread = false)
    public String getParam(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getParam(name);
    }

    @JSMethod(uiThread = false)
    public String getRegistryString(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getRegistryString(name);
    }

    @JSMethod(uiThread = false)
    public String getReturnValue() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getReturnValue();
    }

    @JSMethod(uiThread = false)
    public String getTimestamp() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getTimestamp();
    }

    /**
     * setToken splits this string on commas to find the claim names it copies into Countly.
     */
    @JSMethod(uiThread = false)
    public String getTokenClaimKeys() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getTokenClaimKeys();
    }

    /**
     * Returns one claim value by name; setToken calls this module method once per claim key.
     */
    @JSMethod(uiThread = false)
    public String getTokenClaimString(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getTokenClaimString(name);
    }

    @JSMethod(uiThread = false)
    public String getUserGroup() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getUserGroup();
    }

    /**
     * Unlike the other numeric methods, this one falls back to 0, not -1, when no context is
     * registered.
     */
    @JSMethod(uiThread = false)
    public long handleGray(String payload) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? 0 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).handleGray(payload);
    }

    /**
     * Returns -1 without a context; any other value comes straight from the context's
     * handleQRCode.
     */
    @JSMethod(uiThread = false)
    public long handleQRCode(String qrCode) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? -1 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).handleQRCode(qrCode);
    }

    /**
     * The digest is computed by the context; this module only forwards the text and returns ""
     * without a context.
     */
    @JSMethod(uiThread = false)
    public String hashSHA256(String text) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).hashSHA256(text);
    }

    /**
     * Result is a long code from the context, -1 meaning no context was found.
     */
    @JSMethod(uiThread = false)
    public long isStageAvailable(String stage) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? -1 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).isStageAvailable(stage);
    }

    /**
     * Starts the named stage through the context; the stage name is logged first so failed
     * launches can be traced.
     */
    @JSMethod(uiThread = false)
    public void launchStage(String stage) {
        MADPLogger.d(ContextModule.class.getSimpleName(), "ContextModule stage:" + stage);
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).launchStage(stage);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行launchStage操作");
        }
    }

    @JSMethod(uiThread = false)
    public String navigationGetCurrent() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).navigationGetCurrent();
    }

    /**
     * Forwards without arguments; nothing is returned to JavaScript.
     */
    @JSMethod(uiThread = false)
    public void next() {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).next();
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行next()操作");
        }
    }

    @JSMethod(uiThread = false)
    public String proxyGetAddress() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).proxyGetAddress();
    }

    @JSMethod(uiThread = false)
    public String proxyGetHost() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).proxyGetHost();
    }

    /**
     * Port is returned as a long, with -1 standing for "no context"; proxyGetHost and
     * proxyGetAddress return "" in the same case.
     */
    @JSMethod(uiThread = false)
    public long proxyGetPort() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? -1 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).proxyGetPort();
    }

    /**
     * Both the event id and its payload string go to the context unchanged.
     */
    @JSMethod(uiThread = false)
    public void recordEvent(String id, String payload) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).recordEvent(id, payload);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行recordEvent操作");
        }
    }

    /**
     * Both refresh methods return -1 without a context and the context's own code otherwise.
     */
    @JSMethod(uiThread = false)
    public long refreshCentral() {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? -1 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).refreshCentral();
    }

    @JSMethod(uiThread = false)
    public long refreshRepo(String hash) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? -1 :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).refreshRepo(hash);
    }

    /**
     * Runs on the UI thread by the annotation's default and bypasses the ContextPool entirely.
     */
    @JSMethod
    public void reload() {
        Context context = mWXSDKInstance.getContext();
        // If the hosting context does not implement ActivityCallbacks the call does nothing and
        // leaves no log entry.
        if (context instanceof ActivityCallbacks) {
            ((ActivityCallbacks)context).reload();
        }
    }

    /**
     * Same pattern as launchStage: log the stage, then forward to the context.
     */
    @JSMethod(uiThread = false)
    public void replaceStage(String stage) {
        MADPLogger.d(ContextModule.class.getSimpleName(), "ContextModule replaceStage stage:" + stage);
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).replaceStage(stage);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行replaceStage操作");
        }
    }

    /**
     * Secure getters, like all string getters here, return "" without a context.
     */
    @JSMethod(uiThread = false)
    public String secureGetSm4(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).secureGetSm4(name);
    }

    @JSMethod(uiThread = false)
    public String secureGetString(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).secureGetString(name);
    }

    /**
     * Only the key is written to the no-context log, never the value.
     */
    @JSMethod(uiThread = false)
    public void secureSetSm4(String name, String value) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).secureSetSm4(name, value);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行secureSetSm4(key:" +
                    "" + name + ")操作");
        }
    }

    @JSMethod(uiThread = false)
    public void secureSetString(String name, String value) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).secureSetString(name, value);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行secureSetString(key:" +
                    "" + name + ")操作");

        }
    }

    /**
     * Session values are read back through the context; "" without one.
     */
    @JSMethod(uiThread = false)
    public String sessionGetString(String name) {
        return ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) == null ? "" :
                ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).sessionGetString(name);
    }

    /**
     * The no-context log for this setter includes both key and value, unlike the secure setters.
     */
    @JSMethod(uiThread = false)
    public void sessionSetString(String name, String value) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).sessionSetString(name, value);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行sessionSetString(key:" +
                    "" + name + " ,value:" + value +")操作");
        }
    }

    /**
     * The packed timestamp string goes to the context as-is; getTimestamp reads from the same
     * context.
     */
    @JSMethod(uiThread = false)
    public void setTimestamp(String pack) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).setTimestamp(pack);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行setTimestamp操作");
        }
    }

    /**
     * Stores the JWT in the context and, on success (result 0), mirrors the token's claims into
     * Countly and saves the login there.
     */
    @JSMethod(uiThread = false)
    public long setToken(String jwt){
        // Starts at -1 so a missing context falls through to the failure branch below and is
        // returned to the page.
        long setTokenResult = -1;
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            setTokenResult = ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).setToken(jwt);
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行setToken操作");
        }
        // 0 can only come from the context's setToken, so the context is known to exist inside
        // this branch.
        if(setTokenResult == 0){
            Map<String, String> countlyUserData = new HashMap<>();
            Map<String, String> countlyCustomData = new HashMap<>();
            if(Countly.sharedInstance().isInitialized()){
                // Safe to call without a null check because a result of 0 implies the lookup at
                // 360 succeeded.
                String tokenClaimKeys = ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).getTokenClaimKeys();
                MADPLogger.d("Countly", "Countly::ContextModule::setToken::tokenClaimKeys:" + tokenClaimKeys);
                // Empty or null key strings skip the loop, leaving both maps empty while
                // setUserData and loginSave still run.
                if(tokenClaimKeys != null && !tokenClaimKeys.equals("") && tokenClaimKeys.split(",") != null){
                    for (String key : tokenClaimKeys.split(",")) {
                        // Claim names Countly treats as standard user fields go to the user-data
                        // map and all others to the custom map; e.g. keys "name,dept" with only
                        // "name" in MAINKEYS give userData {name} and customData {dept}.
                        if(UserData.MAINKEYS.contains(key)){
                            // Each value is fetched through this module's own getTokenClaimString,
                            // which repeats the pool lookup per key.
                            countlyUserData.put(key, getTokenClaimString(key));
                        }else {
                            countlyCustomData.put(key,getTokenClaimString(key));
                        }
                    }
                }
                MADPLogger.d("Countly", "Countly::ContextModule::setToken::countlyUserData:" + countlyUserData);
                MADPLogger.d("Countly", "Countly::ContextModule::setToken::countlyCustomData:" + countlyCustomData);

                // The user data must be set before loginSave so the saved login carries these
                // claims.
                Countly.userData.setUserData(countlyUserData,countlyCustomData);
                Countly.sharedInstance().loginSave();
            } else {
                // Countly must already be set up when the token is stored; otherwise the token is
                // kept but no analytics user data is written.
                MADPLogger.d("Countly","Magician--[ContextModule:setToken]--Countly is not initialized , please " +
                        "make sure call Engine.startBurialPointWithHost() after Engine.initEnvironment()");
            }
        }else {
            MADPLogger.d("Countly", "Countly::ContextModule::setToken::设置token未成功(setToken result:" + setTokenResult + "):");
        }
        // The page receives the raw context result, or -1 if there was no context, independent of
        // the Countly outcome.
        return setTokenResult;
    }

    /**
     * Forwards shutdown to the context; without one only a log line is written.
     */
    @JSMethod(uiThread = false)
    public void shutdown() {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).shutdown();
        } else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行shutdown操作");

        }
    }

    /**
     * 状态栏字体颜色
     * @param flag "no" 为白色，其他为黑色
     */
    @JSMethod
    public void statusBarDarkFont(String flag){
        // Unlike the forwarding methods, this keeps the lookup in a local, so the pool is queried
        // once.
        ContextPool.MADContext context = ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext());
        // Without a registered context no parameters can be read, so the bars are left unchanged.
        if (context == null) return;

        // ImmersionBar collects settings on this builder and applies none of them until init() at
        // the end.
        ImmersionBar barAPI = ImmersionBar.with((Activity) mWXSDKInstance.getContext());

        // Only the exact string "yes" enables the navigation bar settings; any other value, or a
        // missing parameter, disables them.
        if ("yes".equals(context.getParam("x-navigationBarEnable"))) {
            barAPI.navigationBarEnable(true);
            barAPI.navigationBarColor(context.getParam("x-navigationBarColor"));
            // The alpha parameter is parsed as a float, with 0 given as the fallback value.
            barAPI.navigationBarAlpha(NumberParser.parseFloatOr(context.getParam("x-navigationBarAlpha"), 0.f));
        }
        else {
            barAPI.navigationBarEnable(false);
        }

        // Keyboard handling is enabled in every path, independent of the page parameters.
        barAPI.keyboardEnable(true);

        // Full screen makes the status bar transparent and lets content draw under it; otherwise
        // the bar is white and content is inset below it.
        if ("yes".equals(context.getParam("x-fullscreen"))) {
            barAPI.transparentStatusBar();
            barAPI.fitsSystemWindows(false);
        }
        else {
            barAPI.statusBarColor("#ffffff");
            barAPI.fitsSystemWindows(true);
        }

        // Only the exact string "no" selects white status bar text; null or any other value
        // selects dark text.
        if ("no".equals(flag)) {
            // The Flyme-specific font colour is kept in step with the general dark-font flag so
            // both paths show the same text colour.
            barAPI.flymeOSStatusBarFontColor("#ffffff");
            barAPI.statusBarDarkFont(false, 0.2f);
        }
        else {
            barAPI.flymeOSStatusBarFontColor("#000000");
            barAPI.statusBarDarkFont(true, 0.2f);
        }

        // Applies every setting collected above to the Activity in one step; settings made after
        // this call would not take effect.
        barAPI.init();
    }

    /**
     * Switches the context to the named environment; the result is not returned to JavaScript.
     */
    @JSMethod(uiThread = false)
    public void switchEnv(String name) {
        if(ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()) != null) {
            ContextPool.sharedPool().get((Activity) mWXSDKInstance.getContext()).switchEnv(name);
        }
        else {
            MADPLogger.d(ContextModule.class.getSimpleName(), "MadContext nil,无法执行switchEnv param:"+ name +
                    "操作");
        }
    }

}
