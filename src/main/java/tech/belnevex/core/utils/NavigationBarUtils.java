package tech.belnevex.core.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class NavigationBarUtils {

    /**
     * True when the system navigation bar is on screen: the decor view holds the visible
     * navigation-bar background view.
     */
    public static boolean isNavigationBarShown(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View navigationBar = decorView.findViewById(android.R.id.navigationBarBackground);
        return navigationBar != null && navigationBar.getVisibility() == View.VISIBLE;
    }
}
