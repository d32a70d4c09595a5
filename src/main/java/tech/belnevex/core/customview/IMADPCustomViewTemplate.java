package tech.belnevex.core.customview;

import android.content.Context;
import android.view.ViewGroup;

import tech.belnevex.core.ContextPool;

/**
 * The app's own close button: it fills the right bar's close area of a page.
 */
public interface IMADPCustomViewTemplate {

    void customCloseContainerChildView(Context context, ContextPool.MADContext madContext, ViewGroup container);
}
