/*
 * Shows a centered, non-cancelable tip with a title, a message and one acknowledge button whose
 * click is handed to an OnSingleCallback. The constructor substitutes a default title when the
 * given one is empty, and onCreate binds the texts to the dialog_single_tip layout.
 */
package com.jallenia.customera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallenia.customera.R;
import com.jallenia.customera.listener.OnSingleCallback;

/**
 * 单按钮弹出框
 */

public class TipSingleDialog extends Dialog {

    private static final String TAG = "TipSingleDialog";
    private Context context;
    private String title;
    private String message;
    private OnSingleCallback callback;

    public TipSingleDialog(@NonNull Context context, String title, String message, OnSingleCallback callback) {
        super(context, R.style.NormalDialog);
        this.context = context;
        this.title = TextUtils.isEmpty(title) ? "温馨提示" : title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_tip);
        Window window =getWindow();
        // A missing window ends setup early, so the texts and the button listener are never
        // applied.
        if (window == null) return;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setCancelable(false);

        TextView txt_title = findViewById(R.id.txt_title);
        TextView txt_message = findViewById(R.id.txt_message);
        Button btn_know = findViewById(R.id.btn_know);

        txt_title.setText(title);
        txt_message.setText(message);
        // A click only calls the callback; nothing here dismisses the dialog, and with
        // setCancelable(false) it stays open until code such as the callback closes it.
        btn_know.setOnClickListener( view -> onKnowClick(view));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the display width as an int: a 1440-pixel display gives 1152.
        lp.width = (int) (display.getWidth() * 0.8);
        window.setAttributes(lp);// 将lp赋值给Window
        window.setGravity(Gravity.CENTER);
    }

    private void onKnowClick(View view) {
        // A null callback makes the button do nothing.
        if (callback != null) {
            callback.onSingle();
        }
    }

}
