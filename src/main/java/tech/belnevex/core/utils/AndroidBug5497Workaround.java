/*
 * Resizes an activity's first content child so it follows the visible window area as the soft
 * keyboard opens and closes. assistActivity stores a shared extra height in a static field and
 * builds an instance. The constructor reads the status bar height, takes the content frame's first
 * child and registers a global layout listener. On each layout pass, adjustContentHeight compares
 * the visible frame height with the last one it saw. On a change it either sets the child's layout
 * height to the visible area (keyboard shown) or restores a height from screen size, navigation
 * bar and the "x-fullscreen" context parameter.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.weexsupport.utils.ScreenUtils;

public class AndroidBug5497Workaround {

    private  View contentView;
    private ContextPool.MADContext madContext;
    private  int lastUsableHeight;
    private int statusBarHeight;
    private  Activity activity;
    private  int initialHeight;
    private boolean firstLayout = true;

    /**
     * Static, so every call to assistActivity overwrites it and the latest value applies to all
     * instances already registered.
     */
    private static int extraHeight;

    private AndroidBug5497Workaround(Activity activity) {
        // The system "status_bar_height" dimension gives the status bar's pixel height, which is
        // added or subtracted in both height calculations.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);


        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        // setContentView must already have run; otherwise the content frame has no child and the
        // listener registration below fails on null.
        contentView = content.getChildAt(0);
        madContext = ContextPool.sharedPool().get(activity);
        // Neither assistActivity nor the constructor keeps a reference to the instance; the
        // listener registered here holds it for as long as the view tree keeps the listener.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    initialHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        });
        // The child's parent is the content FrameLayout, so its params are
        // FrameLayout.LayoutParams; they are read once and then edited in place on each
        // adjustment.
        frameLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Height to use when the keyboard is hidden, for example screen 2340, navigation bar 130,
     * status bar 80, not fullscreen: 2340 - 130 - 80 = 2130; with the navigation bar hidden it is
     * 2340 - 80 = 2260.
     */
    private int getDesiredHeight() {

        if (NavigationBarUtils.isNavigationBarShown(activity)) {
            int desiredHeight = ScreenUtils.getScreenHeight(activity) - getNavigationBarHeight(activity);
            if (!"yes".equals(madContext.getParam("x-fullscreen"))) {
                desiredHeight -= statusBarHeight;
            }
            return desiredHeight;

        } else {
            int height;
            if (!"yes".equals(madContext.getParam("x-fullscreen"))) {
                height = ScreenUtils.getScreenHeight(activity) - statusBarHeight;
            } else {
                height = ScreenUtils.getScreenHeight(activity);
            }

            return height;
        }
    }

    private void adjustContentHeight() {
        int usableHeightNow = getVisibleHeight();
        MADPLogger.d("AndroidBug5497Workaround usableHeightNow = " + usableHeightNow);
        // lastUsableHeight starts at 0, so the first pass always applies; later passes with an
        // unchanged height do nothing, which stops the requestLayout below from causing endless
        // relayouts.
        if (usableHeightNow != lastUsableHeight) {

            int usableHeightSansKeyboard = contentView.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // A difference larger than a quarter of the screen means the keyboard is shown
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Example: root 2400, visible 1400, difference 1000 > 600, so the keyboard
                    // counts as shown and the height becomes 1400 + status bar + extraHeight.
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight + extraHeight;
                    MADPLogger.d("AndroidBug5497Workaround frameLayoutParams.height = " + frameLayoutParams.height);
                } else {
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                    MADPLogger.d("AndroidBug5497Workaround frameLayoutParams.height = " + frameLayoutParams.height);
                }
            } else {
                MADPLogger.d("AndroidBug5497Workaround realeheight " + getDesiredHeight());
                frameLayoutParams.height = getDesiredHeight();
                MADPLogger.d("AndroidBug5497Workaround frameLayoutParams.height = " + frameLayoutParams.height);
            }
            contentView.requestLayout();
            lastUsableHeight = usableHeightNow;
        }
    }

    public static void assistActivity(Activity activity, int extraHeight) {
        AndroidBug5497Workaround.extraHeight = extraHeight;
        new AndroidBug5497Workaround(activity);
    }

    /**
     * Height of the window's visible display frame, which shrinks when the keyboard covers part of
     * the window.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    //获取底部导航栏的高度
    private int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        // The config resource is only checked for existence, not for its value, so the bar height
        // is returned whenever the device defines that resource; otherwise 0.
        if (id != 0) {
            int idNavigationBar = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = context.getResources().getDimensionPixelSize(idNavigationBar);
        }
        return navigationBarHeight;
    }
}
