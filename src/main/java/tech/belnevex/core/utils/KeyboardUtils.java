/*
 * Static helpers that show, hide or toggle the soft keyboard through InputMethodManager, and check
 * whether it is visible. Each method that asks for the input method service returns quietly if it
 * is unavailable. Methods given only an activity use the focused view, and fall back to a new View
 * when nothing has focus.
 */
package tech.belnevex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils{

    public static void hideKeyboard(final Activity activity) {
        View view = activity.getCurrentFocus();
        // Avoids a null dereference when nothing is focused; the new View is not attached to any
        // window.
        if (view == null) view = new View(activity);

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The view is made focusable and given focus first, because the input method attaches to the
     * focused view.
     */
    public static void showKeyboard(final View view, final Activity activity) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void showKeyboardOnFocus(final Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);

        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Shows the keyboard if hidden and hides it if shown, without needing a view or window token.
     */
    public static void toggleKeyboard(final Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void hideKeyboardForView(final View view, final Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reports visible when the visible frame's bottom lies more than 15% of the decor view height
     * above its bottom; a navigation bar alone takes less.
     */
    public static boolean isKeyboardVisible(final Activity activity) {
        int decorHeight = activity.getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: decor height 2400 and visible bottom 1500 give 900 > 360, so visible; a
        // 130-pixel navigation bar gives 130 < 360, so not visible.
        return decorHeight - rect.bottom > decorHeight * 0.15;
    }

    /**
     * Acts only on ACTION_DOWN, and hides the keyboard only when the focused view is an EditText
     * and the touch falls outside it; the log line runs on every call.
     */
    public static void hideKeyboard(MotionEvent ev, final Activity activity) {
        Log.d("tips", "U should copy the following code.");
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = activity.getCurrentFocus();
            if (v == null) {
                v = new View(activity);
            }
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null){
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Returns false for any view that is not an EditText, so a touch then never hides the
     * keyboard; the bounds are strict, so a touch exactly on an edge counts as outside.
     */
    private static boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v == null) return false;
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }
}
