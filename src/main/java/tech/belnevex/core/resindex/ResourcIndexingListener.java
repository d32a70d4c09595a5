package tech.belnevex.core.resindex;

import android.app.Activity;

import worker.Event;

/**
 * The app's own UI while the worker indexes the stage resources; event.getName() is "start" or
 * "end".
 */
public interface ResourcIndexingListener {
    void onResourceIndexing(Activity activity, Event event);
}
