/*
 * Tracks activity lifecycles for the whole application so it can tell when the app comes to the
 * foreground and when it goes to the background. Created and destroyed activities are registered
 * with AppManagerDelegate, and a count of started activities marks the switch to background when
 * it falls to zero. The first resume after a background switch reports a launch to Countly and
 * wakes the ServiceWorker. Going to the background may show a toast, reports an exit, puts the
 * worker to sleep and clears two Weex storage keys.
 */
package tech.belnevex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.weex.appfram.storage.WXStorageModule;

import ly.count.android.sdk.Countly;

import tech.belnevex.core.controller.CoreController;
import tech.belnevex.core.utils.MADPLogger;

import worker.ServiceWorker;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities started but not yet stopped. While one activity hands off to another,
     * the next one starts before the previous stops, so the count stays at 1 or more. Example: B
     * starts (2), then A stops (1), and nothing fires.
     */
    private int mActivityCount = 0;
    /**
     * Guards the wake-up work so it runs once per foreground period. It is cleared only in the
     * background branch of onActivityStopped.
     */
    private boolean awakened;
    private WXStorageModule storageModule = null;

    /**
     * May be null or replaced later through setServiceWorker. Every use checks it for null.
     */
    private ServiceWorker serviceWorker;

    /**
     * Keeps the last non-empty tip, so a later background switch whose session value is empty
     * still shows the earlier tip.
     */
    private String lastBackStageTip;


    public LifecycleTracker(ServiceWorker serviceWorker) {
        this.serviceWorker = serviceWorker;
    }

    public void setServiceWorker(ServiceWorker serviceWorker){
        this.serviceWorker = serviceWorker;
    }

    @Override
    public void onActivityCreated(Activity activity,Bundle bundle) {
        MADPLogger.i(activity.getClass().getSimpleName(),"onCreate(Bundle)");
        AppManagerDelegate.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        AppManagerDelegate.getInstance().removeActivity(activity);
        MADPLogger.i(activity.getClass().getSimpleName(),"onDestroy()");
        MADPLogger.i(Engine.class.getSimpleName(),"onActivityDestroyed AppManagerDelegate :listen activity to destroy, activity :"+activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MADPLogger.i(activity.getClass().getSimpleName(),"onPause()");
    }

    @Override
    public void onActivityResumed(Activity activity) {

        // Only the first resume after start or after a background switch takes this branch. Later
        // resumes only log and notify CoreController.
        if(!awakened) {
            awakened = true;
            if (Countly.sharedInstance().isInitialized()) {
                Countly.sharedInstance().launcheAPP();
            }

            if(this.serviceWorker != null){
                this.serviceWorker.willWakeup();
            }
        }

        MADPLogger.i(activity.getClass().getSimpleName(),"Current Activity Set:"+activity);
        CoreController.getInstance().notifyActivityResumed();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,Bundle bundle) {
        MADPLogger.i(activity.getClass().getSimpleName(),"onSaveInstanceState(Bundle)");

    }

    @Override
    public void onActivityStarted(Activity activity) {
        MADPLogger.i(activity.getClass().getSimpleName(),"onStart()::mActivityCount="+mActivityCount);

        mActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MADPLogger.i(activity.getClass().getSimpleName(),"onStop()::mActivityCount="+mActivityCount);

        mActivityCount--;
        // Zero means no activity of the app is visible any more.
        if (mActivityCount == 0) {
            // The tip, exit report and sleep need a current activity. If there is none, awakened
            // stays true and the next resume will not wake again.
            if(AppManagerDelegate.getInstance().currentActivity() !=null) {

                String backStageTip;

                // The tip is read from the session of the context matched to the current activity.
                // With no matched context it counts as empty.
                if(ContextPool.sharedPool().get(AppManagerDelegate.getInstance().currentActivity()) == null){
                    backStageTip = "";
                }else{
                    backStageTip = ContextPool.sharedPool().get(AppManagerDelegate.getInstance().currentActivity()).sessionGetString("x-backStageTip");
                }

                MADPLogger.i(activity.getClass().getSimpleName(), "onStop()::x-backStageTip=" + backStageTip);
                if (!TextUtils.isEmpty(backStageTip)) {
                    lastBackStageTip = backStageTip;
                }

                if (!TextUtils.isEmpty(lastBackStageTip)) {
                    MADPLogger.i(activity.getClass().getSimpleName(), "onStop()::lastBackStageTip=" + lastBackStageTip + "::Toast.show()");
                    Toast.makeText(AppManagerDelegate.getInstance().currentActivity(), lastBackStageTip, Toast.LENGTH_SHORT).show();
                }

                awakened = false;
                if (Countly.sharedInstance().isInitialized()) {
                    Countly.sharedInstance().exitAPP();
                }
                if(this.serviceWorker != null){
                    this.serviceWorker.willSleep();
                }
            }

            // The storage module is created once and reused. The two keys are removed on every
            // background switch, even when there is no current activity.
            if(storageModule == null){
                storageModule = new WXStorageModule();
            }
            storageModule.removeItem("CurrentScreenWidth",null);
            storageModule.removeItem("IsTabPage",null);
            MADPLogger.d("screenInfo","remove wxStorage data...");
        }
    }
}
