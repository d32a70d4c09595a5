package tech.belnevex.core.crash;

import android.content.Context;
import android.os.Looper;

/**
 * Keeps the app alive after a crash. Exceptions of other threads are only reported. The first
 * exception that escapes the main thread's loop puts the guard into safe mode: it reports it and
 * runs the main loop again, and every later main-thread exception is reported as a bandage
 * exception instead of killing the process.
 */
public final class ExceptionGuard {

    private static ExceptionCallback exceptionCallback;
    private static boolean installed;
    private static boolean safeMode;

    private ExceptionGuard() {
    }

    public static synchronized void install(Context context, ExceptionCallback callback) {
        exceptionCallback = callback;
        if (installed) {
            return;
        }
        installed = true;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (exceptionCallback != null) {
                    exceptionCallback.onUncaughtExceptionHappened(thread, throwable);
                }
                if (thread == Looper.getMainLooper().getThread()) {
                    checkBlackScreen(throwable);
                    enterSafeMode();
                }
            }
        });
    }

    private static void enterSafeMode() {
        safeMode = true;
        if (exceptionCallback != null) {
            exceptionCallback.onEnterSafeMode();
        }
        while (true) {
            try {
                Looper.loop();
            } catch (Throwable throwable) {
                checkBlackScreen(throwable);
                if (exceptionCallback != null) {
                    exceptionCallback.onBandageExceptionHappened(throwable);
                }
            }
        }
    }

    /**
     * An exception thrown while the Choreographer draws a frame leaves the window undrawn.
     */
    private static void checkBlackScreen(Throwable throwable) {
        for (StackTraceElement element : throwable.getStackTrace()) {
            if ("android.view.Choreographer".equals(element.getClassName()) && "doFrame".equals(element.getMethodName())) {
                if (exceptionCallback != null) {
                    exceptionCallback.onMayBeBlackScreen(throwable);
                }
                return;
            }
        }
    }
}
