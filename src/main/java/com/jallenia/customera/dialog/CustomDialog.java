/*
 * Shows a centered, non-cancelable message dialog with an optional title and up to two buttons,
 * built from the customdialog_item layout. The constructor and setters only record text, listeners
 * and gravity in fields. onCreate runs when the dialog is first shown; it looks up the views and
 * applies those fields, and setters called after that also write straight to the views. A button
 * click runs that button's listener and then cancels the dialog, so any dismiss listener set by
 * the caller fires after every click.
 */
package com.jallenia.customera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallenia.customera.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
    private RelativeLayout rightButtonLayout;
    private RelativeLayout leftButtonLayout;
    private View dividerLine;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;
    private TextView messageView;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private String title;
    private String msg;
    /**
     * Empty or null button text hides that button's layout in onCreate.
     */
    private String leftText = "";
    private String rightText = "";
    /**
     * Null means no gravity was requested, so the layout's own message gravity is kept.
     */
    private Integer messageGravity;
    private Context ctx;

    public CustomDialog(Context context, String title, String message, String cancelButton,
                        View.OnClickListener leftListener, String confirmbutton, View.OnClickListener rightListener) {
        super(context, R.style.Theme_Dialog);
        ctx = context;
        this.title = title;
        this.msg = message;
        this.leftText = cancelButton;
        this.rightText = confirmbutton;
        if (!"".equals(title)) {
            this.title = title;

        }
        // A null listener leaves the field unset, so clicking that button only closes the dialog.
        if (null != rightListener) {
            this.rightListener = rightListener;
        }
        if (null != leftListener) {
            this.leftListener = leftListener;
        }

    }

    /**
     * leftButtonLayout and dividerLine are looked up only in onCreate; before that only the text is
     * stored.
     */
    public void setLeftText(String str) {
        leftText = str;
        // Before onCreate only the text is kept; onCreate applies it.
        if (leftButtonLayout == null) {
            return;
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButtonLayout.setVisibility(View.VISIBLE);
        } else {
            leftButtonLayout.setVisibility(View.GONE);
        }

        // The divider between the buttons shows only when both texts are non-empty; for example,
        // left "Cancel" with right "" hides it.
        if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(leftText)) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }

        if (leftButton != null) {
            leftButton.setText(leftText);
        }
    }

    /**
     * Works like setLeftText: before onCreate only the field changes, and after it the right
     * layout, the divider and the button text follow the new value.
     */
    public void setRightText(String str) {
        rightText = str;
        if (rightButtonLayout == null) {
            return;
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButtonLayout.setVisibility(View.VISIBLE);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(leftText)) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
        if (rightButton != null) {
            rightButton.setText(rightText);
        }
    }

    public void setMessage(String str) {
        msg = str;
        if (messageView != null) {
            messageView.setText(str);
        }
    }

    /**
     * Only the text changes here; whether the title view is shown is decided once in onCreate,
     * from the title held at that time.
     */
    public void setTitle(String str) {
        this.title = str;
        if (titleView != null) {
            titleView.setText(str);
        }
    }

    /**
     * A null listener is ignored, so an earlier listener cannot be cleared through this method.
     */
    public void setRightListener(View.OnClickListener listener) {
        if (null != listener) {
            this.rightListener = listener;
        }
    }

    public void setLeftListener(View.OnClickListener listener) {
        if (null != listener) {
            this.leftListener = listener;
        }
    }

    /**
     * messageView is assigned in onCreate; a gravity set before that is applied there.
     */
    public void setMessageGravity(int gravity) {
        messageGravity = gravity;
        if (messageView != null) {
            messageView.setGravity(gravity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customdialog_item);
        // The fullscreen flag hides the status bar while the dialog window is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The back key and outside touches do not close the dialog; it closes only through a
        // button click or an explicit dismiss.
        setCancelable(false);

        // The view lookups must come before any text or visibility is applied below, since the
        // setters skip view updates while these fields are null.
        titleView = findViewById(R.id.dialogtitle);
        messageView = findViewById(R.id.dialogcontent);
        leftButton = findViewById(R.id.btnleft);
        rightButton = findViewById(R.id.btnright);
        dividerLine = findViewById(R.id.view_line2);
        leftButtonLayout = findViewById(R.id.rl_bt1);
        rightButtonLayout = findViewById(R.id.rl_bt3);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // An empty or null title hides the title view entirely rather than showing a blank line.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(leftText)) {
            leftButtonLayout.setVisibility(View.VISIBLE);
        } else {
            leftButtonLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightText)) {
            rightButtonLayout.setVisibility(View.VISIBLE);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(leftText)) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }

        titleView.setText(title);
        messageView.setText(msg);
        if (messageGravity != null) {
            messageView.setGravity(messageGravity);
        }
        leftButton.setText(leftText);
        rightButton.setText(rightText);

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The width is 80% of the display width, truncated: a 1080-pixel display gives 864, and a
        // 1081-pixel one gives (int) 864.8 = 864.
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        this.getWindow().setAttributes(lp);// 将lp赋值给Window
        getWindow().setGravity(Gravity.CENTER);
        Log.d("Dialog", "弹框提示=" + msg);
    }

    @Override
    public void onClick(View view) {
        // Any other view id skips both listeners but still reaches cancel below.
        switch (view.getId()) {
            case R.id.btnright:
                if (rightListener != null) {
                    Log.d("Dialog", "右键点击");
                    rightListener.onClick(view);
                }
                break;
            case R.id.btnleft:
                if (leftListener != null) {
                    Log.d("Dialog", "左键点击");
                    leftListener.onClick(view);
                }
                break;

        }
        // cancel() also dismisses, so the dismiss listener fires after the button's listener has
        // run.
        cancel();
    }

    /**
     * Returning true consumes the volume, call, home, back, star and sym keys so they never reach
     * the default dialog handling; all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_STAR) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SYM) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
