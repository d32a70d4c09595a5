/*
 * Presents a short-lived choice between feedback and share for a screenshot whose path arrives in
 * the "img" extra. Choosing one opens ScreenShotEditActivity with that path and type "0" or "1";
 * any other touch, any key, or three seconds without a choice closes the screen without opening
 * anything. Every path ends in openEditorOrFinish, which finishes and removes this class from
 * AppManagerDelegate.
 */
package com.jallenia.customera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import tech.belnevex.core.AppManagerDelegate;
import tech.belnevex.core.utils.MADPLogger;

public class FeedbackAndShareActivity extends Activity {

    private static final String TAG = "FeedbackAndShareActivity";
    private String imagePath;

    private LinearLayout feedbackLayout;
    private LinearLayout shareLayout;

    /**
     * Runs 3000 ms with a tick each 1000 ms, logging whole seconds left; onFinish takes the same
     * no-editor exit as a stray touch.
     */
    private final CountDownTimer autoFinishTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            MADPLogger.d(TAG, "剩余时间 ：" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            openEditorOrFinish(null, "");
        }
    };

    public static final String TYPE_FEEDBACK = "0";

    public static final String TYPE_SHARE = "1";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        readImageExtra();
        initView();
        setClickListeners();
        startAutoFinishTimer();
    }

    private void readImageExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            imagePath = intent.getStringExtra("img");
        }
    }

    private int getLayoutId() {
        return R.layout.activity_share_and_feedback;
    }

    private void initView() {
        feedbackLayout = findViewById(R.id.lay_feedback);
        shareLayout = findViewById(R.id.lay_share);
    }

    private void setClickListeners() {
        feedbackLayout.setOnClickListener(this::onFeedbackClick);
        shareLayout.setOnClickListener(this::onShareClick);
    }

    private void onFeedbackClick(View view) {
        MADPLogger.d(TAG, "on click feedback ");
        openEditorOrFinish(imagePath, TYPE_FEEDBACK);
    }

    private void onShareClick(View view) {
        MADPLogger.d(TAG, "on click share ");
        openEditorOrFinish(imagePath, TYPE_SHARE);
    }

    private void startAutoFinishTimer() {
        autoFinishTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so onFinish cannot fire after the screen is gone.
        autoFinishTimer.cancel();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        openEditorOrFinish(null, "");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        openEditorOrFinish(null, "");
        return true;
    }

    private void openEditorOrFinish(String imgPath, String type) {
        // A null or empty path, as passed by the timer, touch and key paths or when the "img"
        // extra is missing, only finishes.
        if (!TextUtils.isEmpty(imgPath)) {
            Intent intent = new Intent(this, ScreenShotEditActivity.class);
            intent.putExtra("img", imgPath);
            intent.putExtra("type", type);
            startActivity(intent);
        }
        finish();
        AppManagerDelegate.getInstance().removeActivity(FeedbackAndShareActivity.class);
    }
}
