package com.jallenia.customera.widget;

import android.content.Context;
import android.util.AttributeSet;

import tech.belnevex.core.gray.MADPNumberProgressBar;

/**
 * The app's name for the SDK's number progress bar. Layout madp_gray_dialog declares this class,
 * so the same view serves the app's DownloadDialog and the SDK's GrayProgressDialog.
 */
public class NumberProgressBar extends MADPNumberProgressBar {

    public interface OnProgressBarListener {
        void onProgress(int current, int max);

        void onComplete(int max);
    }

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnProgressBarListener(final OnProgressBarListener listener) {
        setOnProgressBarListener(new ProgressBarListener() {
            @Override
            public void onProgressChange(int value, int max) {
                listener.onProgress(value, max);
            }

            @Override
            public void onProgressFinish(int value) {
                listener.onComplete(value);
            }
        });
    }
}
