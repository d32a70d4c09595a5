/*
 * Dialog that shows either a progress bar or a title, a message and a row of buttons. The setters
 * only store the title, message, mode, progress listener and buttons. initViews applies them once
 * during onCreate, so they must be set before the dialog is first shown. Its views exist only
 * after onCreate, so setProgress also needs the dialog to be shown first. When attached, the
 * window is sized to 85% of the screen width.
 */
package tech.belnevex.core.gray;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tech.belnevex.core.R;

/**
 * 灰度下载弹窗
 */
public class GrayProgressDialog extends Dialog {
    /**
     * Looked up in initViews; null until onCreate runs.
     */
    private LinearLayout buttonGroup, messageLayout;
    private TextView titleView, messageView;
    private MADPNumberProgressBar progressBar;
    private View lineView;

    /**
     * Default title; an empty or null title hides the title view.
     */
    private String title = "版本更新";
    private String message;
    private boolean progressMode = false;
    /**
     * Buttons and the divider views between them, in the order added; cleared on dismiss and
     * cancel.
     */
    private ArrayList<View> buttons = new ArrayList<>();
    private MADPNumberProgressBar.ProgressBarListener progressListener;

    public GrayProgressDialog(Context context) {
        super(context, R.style.MAD_HorizontalProgressDialog);
    }

    /**
     * At density 2.0, 13 dp gives 26 px; the cast drops any fraction.
     */
    public static int dpToPx(Context c, float dp) {
        DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    private void initViews() {
        messageLayout = findViewById(R.id.ll_version_message);
        buttonGroup = findViewById(R.id.ll_btn_group);
        titleView = findViewById(R.id.tv_title);

        messageView = findViewById(R.id.tv_version_message);
        // Caps the message at half the screen height; longer text scrolls.
        messageView.setMaxHeight((int) (getContext().getResources().getDisplayMetrics().heightPixels * .5));
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setVerticalScrollBarEnabled(false);

        progressBar = findViewById(R.id.progress);
        // A max of 100 makes setProgress values percentages.
        progressBar.setMax(100);
        lineView = findViewById(R.id.view_line);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageLayout.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Progress mode hides the buttons, the divider line and the message area, even if a
        // message was set.
        if (progressMode) {
            buttonGroup.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // A listener set after onCreate is not attached.
            if (progressListener != null) {
                progressBar.setOnProgressBarListener(progressListener);
            }
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            // Buttons join the group only here, so buttons added after onCreate are not shown.
            for (int i = 0; i < buttons.size(); i++) {
                buttonGroup.addView(buttons.get(i));
            }
            buttonGroup.setVisibility(View.VISIBLE);
        }
    }

    public GrayProgressDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void cancel() {
        if (buttons != null && buttons.size() != 0) {
            buttons.clear();
        }
        super.cancel();
    }

    @Override
    public void dismiss() {
        if (buttons != null && buttons.size() != 0) {
            buttons.clear();
        }
        super.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        Window window = getWindow();
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // For a 1080 px wide screen the dialog is 918 px wide.
        params.width = (int) (width * 0.85);
        window.setAttributes(params);
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.madp_gray_dialog);

        // Overrides any earlier setCancelable calls, so the back key and outside touches never
        // close this dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Each button takes an equal share of the row width. When last is false, a 1 dp divider
     * follows it: three calls with last true only on the third give button, divider, button,
     * divider, button.
     */
    public GrayProgressDialog addButton(Context context, String text, boolean last, View.OnClickListener clickListener) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        int rawPadding = dpToPx(context, 13);
        button.setPadding(rawPadding, rawPadding, rawPadding, rawPadding);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(text);
        button.setTextColor(Color.parseColor("#369dbc"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setLayoutParams(params);
        if (clickListener != null) {
            button.setOnClickListener(clickListener);
        }
        buttons.add(button);
        if (!last) {
            View view = new View(context);
            view.setBackgroundColor(Color.parseColor("#e4e2e2"));
            view.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
            buttons.add(view);
        }
        return this;
    }

    public GrayProgressDialog setProgressMode(boolean progressMode) {
        this.progressMode = progressMode;
        return this;
    }

    public GrayProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * progressBar is null until onCreate runs, so calling this earlier throws.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public GrayProgressDialog setProgressListener(MADPNumberProgressBar.ProgressBarListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }
}
