/*
 * Converts dp to px with the screen density of the given context, truncating the result: at
 * density 1.5, 15 dp gives 22 px.
 */
package tech.belnevex.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * dp / px conversion.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
