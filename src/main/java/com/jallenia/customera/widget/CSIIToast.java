/*
 * Shows a custom toast layout as a floating overlay window through WindowManager, with layout
 * params built once in the constructor and reused for every view. show adds a view that stays
 * until hide is called, while showDelayed also removes its own view after a delay. Only the view
 * from the latest show call is kept in toastView.
 */
package com.jallenia.customera.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jallenia.customera.R;

/**
 * toast提示
 */
public class CSIIToast {
    private static final String TAG = "CSIIToast";

    private final Context mContext;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams mLayoutParams;
    /**
     * The latest shown view; hide removes only this one, so call hide before showing again.
     */
    private View toastView;

    public CSIIToast(Context context) {
        mContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // From Android 8 an app may add a system window only as TYPE_APPLICATION_OVERLAY.
        mLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // Not focusable, so key input stays with the app beneath, and the screen stays on while
        // the window is up.
        mLayoutParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    /**
     * 显示toast提示
     */
    public void show(String text) {
        toastView = View.inflate(mContext, R.layout.view_toast, null);

        TextView textView = toastView.findViewById(R.id.tv_custom_toast);
        textView.setText(text);

        // Adding an overlay window needs the overlay permission, or WindowManager throws.
        windowManager.addView(toastView, mLayoutParams);
    }

    /**
     * 显示toast提示
     * @param delayMillis 显示时间
     */
    public void showDelayed(String text,int delayMillis) {
        toastView = View.inflate(mContext, R.layout.view_toast, null);

        TextView textView = toastView.findViewById(R.id.tv_custom_toast);
        textView.setText(text);

        windowManager.addView(toastView, mLayoutParams);
        // new Handler() needs a Looper on the calling thread. The delayed hide removes the view
        // this call showed, even if a later call showed another.
        View shown = toastView;
        new Handler().postDelayed(() -> {
            if (shown.getParent() != null) {
                windowManager.removeView(shown);
            }
        }, delayMillis);
    }

    /**
     * 隐藏toast
     */
    public void hide() {
        if (toastView != null) {
            // The delayed removal from showDelayed may already have detached this view, and
            // removing a view that is not attached would throw.
            if (toastView.getParent() != null) {
                windowManager.removeView(toastView);
            }
            toastView = null;
        }
    }
}
