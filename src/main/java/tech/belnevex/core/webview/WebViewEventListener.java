/*
 * Receives WebView appear, disappear and back events forwarded by the dispatch delegate.
 */
package tech.belnevex.core.webview;

public interface WebViewEventListener {
    void onViewAppear();

    void onEventBack();

    void onViewDisappear();
}
