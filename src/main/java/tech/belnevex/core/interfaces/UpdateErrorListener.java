package tech.belnevex.core.interfaces;

import android.app.Activity;

import worker.Event;

/**
 * The app's own UI for a failed update. The worker waits until the app answers through
 * event.updateChoice (1 = retry).
 */
public interface UpdateErrorListener {
    void onUpdateError(Activity activity, Event event);
}
