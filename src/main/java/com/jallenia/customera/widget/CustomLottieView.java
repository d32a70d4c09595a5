/*
 * Wraps a looping Lottie animation, loaded from the data.json asset, in a LinearLayout that shows
 * it only while it plays. Each constructor inflates the layout and adds it. onStart adds the
 * inflated view back if it was removed and plays from the start, while onStop cancels playback and
 * removes the view.
 */
package com.jallenia.customera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.jallenia.customera.R;

public class CustomLottieView extends LinearLayout {
    private static final String TAG = "CustomLottieView";

    private LottieAnimationView lottieView;
    private View mView;
    public CustomLottieView(Context context) {
        super(context);
        initView(context);
    }

    public CustomLottieView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomLottieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor, from code or from a layout, calls initView.
     */
    public CustomLottieView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * 初始化动画视图
     */
    private void initView(Context context) {
        // Inflated without a parent, so the layout's root params are not applied and addView
        // supplies LinearLayout defaults.
        mView = LinearLayout.inflate(context, R.layout.custom_lottie_view, null);
        lottieView = mView.findViewById(R.id.lottie_view);
        lottieView.setAnimation("data.json");
        lottieView.loop(true);
        addView(mView);
    }
    /**
     * 更新的时候播放
     */
    public void onStart(){
        // onStop took the animation view out; it comes back for the next play.
        if (mView != null && mView.getParent() == null) {
            addView(mView);
        }
        // A running loop is left alone; otherwise it rewinds to frame 0 before playing.
        if (lottieView != null && !lottieView.isAnimating()) {
            lottieView.setProgress(0);
            lottieView.playAnimation();
        }
    }
    /**
     * 更新完毕结束播放
     */
    public void onStop(){
        // 停止动画
        if (lottieView != null) {
            if (lottieView.isAnimating()) {
                lottieView.cancelAnimation();
            }
        }
        if(mView!=null){
            removeView(mView);
        }
    }
    /**
     * 移除view
     */
     public void clearViews(){
         // This also removes the animation view; a later onStart adds it back because its parent
         // is then null.
         removeAllViews();
    }


}
