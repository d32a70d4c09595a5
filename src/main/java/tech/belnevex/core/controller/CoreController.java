/*
 * Turns each worker event into work on the main thread, chosen by its command string. "launch"
 * registers a page context and opens it through Router, "finish" closes the page found by tag, and
 * "shutdown" exits the app. The error, gray and resIndex commands pass the event to a listener or
 * to built-in UI once an activity is at hand. Listener fields are read under the instance lock and
 * copied into locals before a posted runnable captures them, so a later setter does not change an
 * event already queued. UI that finds no current activity waits in waitingForActivity until
 * notifyActivityResumed posts it again.
 */
package tech.belnevex.core.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.ContextPool;
import tech.belnevex.core.R;
import tech.belnevex.core.Router;
import tech.belnevex.core.customview.CustomLoadingViewTemplate;
import tech.belnevex.core.customview.MADPCustomViewManager;
import tech.belnevex.core.gray.GrayDownloadTask;
import tech.belnevex.core.gray.GrayUIListener;
import tech.belnevex.core.interfaces.FatalErrorListener;
import tech.belnevex.core.interfaces.UpdateErrorListener;
import tech.belnevex.core.resindex.ResourcIndexingListener;
import tech.belnevex.core.utils.MADPLogger;

import worker.Environ;
import worker.Event;
import worker.ServiceWorker;
import worker.Stage;

/**
 * 事件处理中心
 * Handles each worker event from Engine's loop: opens and closes stage pages, shows the update
 * error, fatal error, gray update and resource indexing UI (the app's listeners or the built-in
 * ones) on the UI thread. UI that needs an activity waits for one to resume.
 */
public class CoreController {

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance.
     */
    private static final CoreController instance = new CoreController();

    /**
     * Bound to the main looper, so every posted runnable (page open and finish, app exit, listener
     * calls) runs on the UI thread whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks that found no current activity when they ran; guarded by this object's lock, drained
     * by notifyActivityResumed and cleared by reset.
     */
    private final List<ActivityTask> waitingForActivity = new ArrayList<>();
    private FatalErrorListener fatalErrorListener;
    private GrayUIListener grayUIListener;
    private ResourcIndexingListener resIndexingListener;
    private UpdateErrorListener updateErrorListener;
    /**
     * Changed only through setEventCount and reset; handleEvent neither reads nor changes it.
     */
    private long eventCount;

    private CoreController() {
    }

    public static CoreController getInstance() {
        return instance;
    }

    /**
     * Drops the waiting UI and the event count. The listeners stay, so one the app set before
     * Engine.initEnvironment is kept.
     */
    public synchronized void reset() {
        waitingForActivity.clear();
        eventCount = 0;
    }

    /**
     * custom=false installs the built-in dialog.
     */
    public synchronized void setFatalErrorListener(boolean custom, FatalErrorListener listener) {
        // The default listener is a real object, so after a call with custom=false the fatalError
        // branch of handleEvent always has a listener; custom=true with a null listener makes it
        // drop fatal errors.
        fatalErrorListener = custom ? listener : new FatalErrorListener() {
            @Override
            public void onFatalError(Activity activity, Event event) {
                showDefaultFatalError(activity, event);
            }
        };
    }

    /**
     * custom=false (or no listener) shows the built-in progress dialog.
     */
    public synchronized void setGrayUIListener(boolean custom, GrayUIListener listener) {
        // No default object is stored here: null stands for the built-in UI, and handleEvent still
        // starts the gray task with that null.
        grayUIListener = custom ? listener : null;
    }

    public synchronized void setResIndexingListener(ResourcIndexingListener listener) {
        resIndexingListener = listener;
    }

    /**
     * custom=false installs the built-in dialog.
     */
    public synchronized void setUpdateErrorListener(boolean custom, UpdateErrorListener listener) {
        // As with the fatal listener, custom=true with a null listener leads handleEvent to answer
        // every update error at once with updateChoice(0).
        updateErrorListener = custom ? listener : new UpdateErrorListener() {
            @Override
            public void onUpdateError(Activity activity, Event event) {
                showDefaultUpdateError(activity, event);
            }
        };
    }

    public synchronized long getEventCount() {
        return eventCount;
    }

    public synchronized void setEventCount(long eventCount) {
        this.eventCount = eventCount;
    }

    /**
     * Only "launch" does its setup on the calling thread, and an updateError without listener is
     * answered there too; every other command posts its work to the main thread. An unknown
     * command is logged and dropped.
     */
    public void handleEvent(Application application, final ServiceWorker serviceWorker, final Event event, final Environ environ) {
        String command = event.getCommand();
        if ("launch".equals(command)) {
            launch(serviceWorker, event);
        } else if ("finish".equals(command)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(event.getTag());
                }
            });
        } else if ("shutdown".equals(command)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppManagerDelegate.getInstance().exitApp();
                }
            });
        } else if ("updateError".equals(command)) {
            final UpdateErrorListener listener;
            // Read under the lock the setters take, then used outside it, so the listener itself
            // never runs while the controller lock is held.
            synchronized (this) {
                listener = updateErrorListener;
            }
            if (listener == null) {
                // Nobody can answer, so the worker is told to give up.
                event.updateChoice(0L);
                return;
            }
            withActivity(new ActivityTask() {
                @Override
                public void run(Activity activity) {
                    listener.onUpdateError(activity, event);
                }
            });
        } else if ("fatalError".equals(command)) {
            final FatalErrorListener listener;
            synchronized (this) {
                listener = fatalErrorListener;
            }
            // With no listener the event is dropped without any UI.
            if (listener != null) {
                withActivity(new ActivityTask() {
                    @Override
                    public void run(Activity activity) {
                        listener.onFatalError(activity, event);
                    }
                });
            }
        } else if ("gray".equals(command)) {
            final GrayUIListener listener;
            synchronized (this) {
                listener = grayUIListener;
            }
            // The activity here only holds the download back until one is in front;
            // GrayDownloadTask gets the environ and the listener, which may be null, and runs on
            // the thread pool.
            withActivity(new ActivityTask() {
                @Override
                public void run(Activity activity) {
                    new GrayDownloadTask(true, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Environ[]{environ});
                }
            });
        } else if ("resIndex".equals(command)) {
            final ResourcIndexingListener listener;
            synchronized (this) {
                listener = resIndexingListener;
            }
            withActivity(new ActivityTask() {
                @Override
                public void run(Activity activity) {
                    // The listener is checked when the task runs; without one, the loading
                    // template is shown instead.
                    if (listener != null) {
                        listener.onResourceIndexing(activity, event);
                    } else {
                        showIndexingLoading(activity, event);
                    }
                }
            });
        } else {
            MADPLogger.e("CoreController::handleEvent::unknown command " + command);
        }
    }

    /**
     * The stage page gets its context in the pool, then Router opens it on the UI thread. A page
     * type that nothing is mapped to leaves the worker's stack again.
     */
    private void launch(ServiceWorker serviceWorker, Event event) {
        // A null worker or a tag with no stage logs and returns before anything is registered, so
        // no context is left behind.
        final Stage stage = serviceWorker == null ? null : serviceWorker.stageGet(event.getTag());
        if (stage == null) {
            MADPLogger.e("CoreController::launch::no page " + event.getTag() + " for stage " + event.getName());
            return;
        }
        final String module = event.getModule();
        final Bundle extras = Router.extras(event.getPath(), event.getName());
        final ContextPool.MADContext madContext = new ContextPool.MADContext(serviceWorker, stage, extras);
        // Registered before the open is posted, so a later "finish" for this tag finds the context
        // even while its page has no activity yet.
        ContextPool.sharedPool().add(madContext);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Both undo steps are needed when Router cannot open the page: the pool would
                // otherwise keep a context that no page owns, and the stage would stay open.
                if (!Router.sharedRouter().open(module, extras, madContext)) {
                    ContextPool.sharedPool().remove(madContext);
                    stage.close();
                }
            }
        });
    }

    /**
     * Runs on the main thread; a tag with no context in the pool is ignored.
     */
    private void finish(String tag) {
        ContextPool.MADContext madContext = ContextPool.sharedPool().find(tag);
        if (madContext == null) {
            return;
        }
        if (madContext.mActivity != null) {
            madContext.mActivity.finish();
        } else {
            // The page has not been created yet: without its context it closes itself at once.
            ContextPool.sharedPool().remove(madContext);
        }
    }

    /**
     * Runs on the UI thread with the current activity, or once an activity resumes.
     */
    private void withActivity(final ActivityTask task) {
        // The current activity is looked up when the runnable runs, not when it is posted, so an
        // activity that went away in between is not used.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppManagerDelegate.getInstance().currentActivity();
                if (activity != null) {
                    task.run(activity);
                } else {
                    // Taken on the same lock as reset and notifyActivityResumed, since those may
                    // run on other threads.
                    synchronized (CoreController.this) {
                        waitingForActivity.add(task);
                    }
                }
            }
        });
    }

    /**
     * An activity resumed: the UI that was waiting for one is shown on it.
     */
    public void notifyActivityResumed() {
        final List<ActivityTask> tasks;
        synchronized (this) {
            if (waitingForActivity.isEmpty()) {
                return;
            }
            // The tasks are copied and cleared under the lock, then posted outside it. Each one
            // goes through withActivity again, so it checks for an activity afresh and waits again
            // if none is there. For example, two waiting tasks are both posted; if the resumed
            // activity is gone by then, both return to the list.
            tasks = new ArrayList<>(waitingForActivity);
            waitingForActivity.clear();
        }
        for (ActivityTask task : tasks) {
            withActivity(task);
        }
    }

    /**
     * Without an indexing listener the app's loading template (if any) shows while the worker
     * indexes the stage resources.
     */
    private static void showIndexingLoading(Activity activity, Event event) {
        // With no template set, nothing is shown for indexing.
        CustomLoadingViewTemplate template = MADPCustomViewManager.getInstance().getmCustomLoadingViewTemplate();
        if (template == null) {
            return;
        }
        // A "start" event begins the loading view; any other name ends it as a success with an
        // empty hint. The context argument is null because no page owns this loading view.
        if ("start".equals(event.getName())) {
            template.LoadingStart(activity, null, "resIndex");
        } else {
            template.LoadingEnd(activity, null, "resIndex", true, "");
        }
    }

    private static void showDefaultUpdateError(Activity activity, final Event event) {
        // Retry answers the event with 1; exit answers with 0 and then exits the app.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.ErrorDialogTheme)
                .setTitle("错误")
                .setMessage("网络异常,请检查您的网络设置")
                .setPositiveButton("重试", (dialogInterface, which) -> event.updateChoice(1L))
                .setNegativeButton("退出", (dialogInterface, which) -> {
                    event.updateChoice(0L);
                    AppManagerDelegate.getInstance().exitApp();
                })
                .create();
        // Back and outside taps cannot dismiss the dialog, so the user must press a button, and
        // each button answers the event.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The message is the error text carried in the event's path, and the only button exits the
     * app.
     */
    private static void showDefaultFatalError(Activity activity, Event event) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.ErrorDialogTheme)
                .setTitle("错误")
                .setMessage(event.getPath())
                .setPositiveButton("退出", (dialogInterface, which) -> AppManagerDelegate.getInstance().exitApp())
                .create();
        // Not cancelable, so exiting is the only way out of this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * run gets the activity that is current on the UI thread at the moment the task runs.
     */
    private interface ActivityTask {
        void run(Activity activity);
    }
}
