package tech.belnevex.core.interfaces;

import android.app.Activity;

import worker.Event;

/**
 * The app's own UI for an error the worker cannot go on from; event.getPath() holds the error.
 */
public interface FatalErrorListener {
    void onFatalError(Activity activity, Event event);
}
