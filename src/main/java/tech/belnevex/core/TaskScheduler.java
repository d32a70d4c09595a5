package tech.belnevex.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the pages' delayed tasks (render retries, placeholder timers) on the main thread. A page
 * drops every pending task with removeCallbacksAndMessages(null) when it is released.
 */
public class TaskScheduler extends Handler {

    public TaskScheduler() {
        super(Looper.getMainLooper());
    }
}
