/*
 * Shows a centered, non-cancelable two-button tip dialog and forwards the user's choice to an
 * OnPermissionCallback. The constructor fixes all texts and puts default texts in place of an
 * empty title, cancel label or confirm label; onCreate binds them to the dialog_normal_tip layout.
 * Each button dismisses the dialog first and then calls onCancel or onGoToSettings, so the
 * callback runs with the dialog already closed.
 */
package com.jallenia.customera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallenia.customera.R;
import com.jallenia.customera.listener.OnPermissionCallback;

/**
 * 普通弹出框
 */

public class TipNormalDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "TipNormalDialog";
    private final Context mContext;
    private final String title;
    private final String content;
    private final String cancelText;
    private final String sureText;
    private final OnPermissionCallback permissionCallback;


    public TipNormalDialog(@NonNull Context context, String title, String content, String cancelText, String sureText, OnPermissionCallback callback) {
        super(context, R.style.NormalDialog);
        mContext = context;
        // Null or empty title, cancel and confirm texts fall back to fixed defaults; the content
        // has no default and may show blank.
        this.title = TextUtils.isEmpty(title) ? "温馨提醒" : title;
        this.content = content;
        this.cancelText = TextUtils.isEmpty(cancelText) ? "取消" : cancelText;
        this.sureText = TextUtils.isEmpty(sureText) ? "确定" : sureText;
        this.permissionCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_normal_tip);
        // Without a window the method stops here, leaving the texts unset and neither button wired
        // to a listener.
        if (getWindow() == null) return;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The dialog ignores the back key and outside touches, so one of the two buttons is the
        // way to close it.
        setCancelable(false);

        TextView txt_title = findViewById(R.id.txt_title);
        TextView txt_message = findViewById(R.id.txt_message);
        LinearLayout lay_cancel = findViewById(R.id.lay_cancel);
        TextView txt_cancel = findViewById(R.id.txt_cancel);
        LinearLayout lay_sure = findViewById(R.id.lay_sure);
        TextView txt_sure = findViewById(R.id.txt_sure);

        txt_title.setText(title);
        txt_message.setText(content);
        txt_cancel.setText(cancelText);
        txt_sure.setText(sureText);

        lay_cancel.setOnClickListener(this);
        lay_sure.setOnClickListener(this);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dialog width is 80% of the display width, cast down to int: a 720-pixel display
        // gives 576.
        lp.width = (int) (display.getWidth() * 0.8);
        getWindow().setAttributes(lp);// 将lp赋值给Window
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * 去给予权限点击回调
     *
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_cancel:
                // The isShowing check skips a dismiss when the dialog is already gone, and the
                // callback still runs either way; a null callback only closes the dialog.
                if (isShowing()) {
                    dismiss();
                }
                if (permissionCallback != null) {
                    permissionCallback.onCancel();
                }
                break;
            case R.id.lay_sure:
                if (isShowing()) {
                    dismiss();
                }
                if (permissionCallback != null) {
                    permissionCallback.onGoToSettings();
                }
                break;

        }
    }
}
