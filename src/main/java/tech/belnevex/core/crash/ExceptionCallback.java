package tech.belnevex.core.crash;

/**
 * Receives what ExceptionGuard catches.
 */
public abstract class ExceptionCallback {

    /**
     * An exception reached the default handler of a thread. For the main thread the guard then
     * enters safe mode.
     */
    protected abstract void onUncaughtExceptionHappened(Thread thread, Throwable throwable);

    /**
     * An exception thrown on the main thread while in safe mode; the main loop goes on.
     */
    protected abstract void onBandageExceptionHappened(Throwable throwable);

    /**
     * The main thread crashed once; from now on its loop is kept alive by the guard.
     */
    protected abstract void onEnterSafeMode();

    /**
     * The exception came from drawing a frame, so the screen may stay black.
     */
    protected abstract void onMayBeBlackScreen(Throwable throwable);
}
