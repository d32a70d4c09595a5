/*
 * Converts between dp and pixels using the display density, reads the screen width and height from
 * the default display, and derives a keyboard height as a fixed share of the screen height for
 * certain keyboard types.
 */
package com.melvitix.powerenter.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DimensionUtil {

    /**
     * 获取手机屏幕的宽度
     */
    public static int getScreenWidth(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕的高度
     */
    public static int getScreenHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * dip转pixel
     *
     * @param context 上下文
     * @param dp      dp数值
     * @return pixel
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. With
        // density 2.75, 10 dp gives 27.5 + 0.5 = 28.0, so 28 px. Negative inputs only truncate
        // toward zero.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * pixel转dip
     *
     * @param context 上下文
     * @param px      px数值
     * @return dip
     */
    public static int px2dp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // With density 2.75, 28 px gives 10.18 + 0.5, which truncates to 10 dp.
        return (int) (px / scale + 0.5f);
    }

    public static int getKbdHeight(Context context, int kbdType){
        // Types 0, 4 and 5 take a third of the screen height: 1920 gives 639.36, so 639. The
        // following "}if" starts a separate if, but because this branch returns, it behaves as an
        // else-if.
        if(kbdType==0||kbdType==4||kbdType==5){
            return (int) (getScreenHeight(context)*0.333);
        }if(kbdType==1){
            // Type 1 gives 1920 * 0.34 = 652.8, truncated to 652. Any other type gives 0.
            return (int) (getScreenHeight(context)*0.34);
        }else {
            return 0;
        }
    }
}
