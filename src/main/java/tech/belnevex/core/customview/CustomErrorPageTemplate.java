package tech.belnevex.core.customview;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The app's own error page for a web page that failed to load; it is shown in content.
 */
public interface CustomErrorPageTemplate {

    void showWebErrorPage(Context context, ViewGroup content, WebView webView);
}
