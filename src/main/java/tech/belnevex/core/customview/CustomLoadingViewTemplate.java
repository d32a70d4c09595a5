package tech.belnevex.core.customview;

import android.content.Context;

import tech.belnevex.core.ContextPool;

/**
 * The app's loading view for page loads; module is the page type ("weex" or "web").
 */
public interface CustomLoadingViewTemplate {

    void LoadingStart(Context context, ContextPool.MADContext madContext, String module);

    void LoadingEnd(Context context, ContextPool.MADContext madContext, String module, boolean success, String errorHint);
}
