/*
 * Holds WebView lifecycle events back until the injected JS context is reported ready. Back,
 * appear and disappear events reach the listener only while injected is true; before that they are
 * logged and dropped. The last appear status is always stored, so an appear that arrives before
 * injection fires once setInjectStatus(true) comes in. destroy restores the starting state and
 * drops the listener.
 */
package tech.belnevex.core.webview;

import tech.belnevex.core.utils.MADPLogger;

//WebView 事件分发代理
public class WebViewEventDispatchDelegate {
    public static final int VIEW_APPEAR = 0x0;
    public static final int VIEW_DISAPPEAR = 0x1;
    /**
     * -1 means no appear or disappear status has been seen yet.
     */
    private int viewAppearStatus = -1;
    private WebViewEventListener listener;
    private boolean injected;

    public void setListener(WebViewEventListener listener) {
        this.listener = listener;
    }

    public void dispatchEventBack() {
        // A back event that arrives before injection is discarded, not queued.
        if (injected) {
            if (listener != null) {
                listener.onEventBack();
            }
        } else {
            MADPLogger.d("WebViewEventDispatchDelegate", "WebViewEventDispatchDelegate::eventBack::waiting contextJS inject Success");
        }
    }

    public boolean isInjected() {
        return injected;
    }

    public void setInjectStatus(boolean status) {
        MADPLogger.d("WebViewEventDispatchDelegate", "setInjectStatus::status: " + status);
        this.injected = status;
        // Replays a pending appear, for example setViewAppearStatus(VIEW_APPEAR) followed by
        // setInjectStatus(true). Calling setInjectStatus(true) again while the status is still
        // VIEW_APPEAR fires onViewAppear again. A pending disappear is never replayed.
        if (injected && viewAppearStatus == VIEW_APPEAR) {
            if (listener != null) {
                listener.onViewAppear();
            }
        }
    }

    public void setViewAppearStatus(int status) {
        // The status is stored before the switch. Any value other than 0 or 1 therefore dispatches
        // nothing and also clears a pending appear.
        viewAppearStatus = status;
        switch (status) {
            case VIEW_APPEAR:
                if (injected) {
                    if (listener != null) {
                        listener.onViewAppear();
                    }
                } else {
                    MADPLogger.d("WebViewEventDispatchDelegate", "WebViewEventDispatchDelegate::setViewAppearStatus::VIEW_APPEAR:waiting contextJS inject Success");
                }
                break;
            case VIEW_DISAPPEAR:
                if (injected) {
                    if (listener != null) {
                        listener.onViewDisappear();
                    }
                } else {
                    MADPLogger.d("WebViewEventDispatchDelegate", "WebViewEventDispatchDelegate::setViewAppearStatus::VIEW_DISAPPEAR:waiting contextJS inject Success");
                }
                break;
        }
    }

    public void destroy() {
        injected = false;
        viewAppearStatus = -1;
        listener = null;
        MADPLogger.d("WebViewEventDispatchDelegate", "WebViewEventDispatchDelegate::destroy");
    }

}
