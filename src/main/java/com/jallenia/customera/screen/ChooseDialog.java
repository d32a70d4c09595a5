/*
 * Shows a two-choice dialog whose feed and share buttons each forward their click to a listener
 * the caller sets. onCreate inflates the layout, looks up the button views, then attaches click
 * handlers that read the listener fields at click time. Because of that, a listener set before or
 * after showing is used, and a click with no listener does nothing. refreshState runs at creation
 * and again on each show.
 */
package com.jallenia.customera.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.jallenia.customera.R;

public class ChooseDialog extends Dialog {

    private OnShareClickListener shareListener;
    private OnFeedClickListener feedListener;
    private Context context;
    private LinearLayout layout, feedButton, shareButton;

    public interface OnShareClickListener {
        void onShareClicked();
    }

    public void setOnShareClickListener(OnShareClickListener listener) {
        this.shareListener = listener;
    }

    public interface OnFeedClickListener {
        void onFeedClicked();
    }

    public void setOnFeedClickListener(OnFeedClickListener listener) {
        this.feedListener = listener;
    }

    public ChooseDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_item);
        // Only outside touches are blocked from dismissing the dialog; other cancel paths keep
        // Dialog's defaults.
        setCanceledOnTouchOutside(false);
        // initView must run before bindClickListeners, which calls setOnClickListener on the views
        // it finds.
        initView();
        refreshState();
        bindClickListeners();
    }

    private void bindClickListeners() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the click a no-op rather than an error.
                if (shareListener != null) shareListener.onShareClicked();
            }
        });
        feedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedListener != null) feedListener.onFeedClicked();
            }
        });
    }

    private void initView() {
        layout = findViewById(R.id.ll);
        feedButton = findViewById(R.id.btn_feed);
        shareButton = findViewById(R.id.btn_share);
    }

    @Override
    public void show() {
        super.show();
        refreshState();
    }

    private void refreshState() {

    }

}
