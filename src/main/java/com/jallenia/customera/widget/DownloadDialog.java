/*
 * Builds an update dialog that shows either a title, a scrolling message and a row of buttons, or
 * a title and a number progress bar for a download. Setters such as setDialogTitle,
 * setVersionMessage, addButton and setProgressStyle only store values and return the dialog for
 * chaining. initView reads them in onCreate, so they take effect only if called before the first
 * show. setProgress then drives the bar, and neither back nor an outside tap closes the dialog.
 */
package com.jallenia.customera.widget;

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

import com.jallenia.customera.R;

import java.util.ArrayList;

/**
 * Gray Dialog (HorizontalProgressDialog)
 * 文件下载进度条dialog
 */
public class DownloadDialog extends Dialog{
    private TextView titleView;
    private TextView versionMessageView;
    private LinearLayout versionMessageLayout;
    private LinearLayout buttonGroup;
    private NumberProgressBar progressBar;
    private View lineView;
    //按钮及分隔线视图列表
    private ArrayList<View> buttonViews;
    /**
     * Default title; null or empty hides the title view.
     */
    private String title = "版本更新";
    private String message;
    private boolean progressMode = false;
    private NumberProgressBar.OnProgressBarListener progressListener;

    /**
     * 构建下载弹窗
     * @param context 上下文
     */
    public DownloadDialog(Context context) {
        super(context,R.style.MAD_HorizontalProgressDialog);
        buttonViews = new ArrayList<>();
    }

    /**
     * 设置dialog的width和height
     */
    @Override
    public void onAttachedToWindow() {
        Window dialogWindow = getWindow();
        final int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        //设置布局的宽和高
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 85% of the screen, so 1080px gives 918px; height wraps content.
        layoutParams.width = (int) (screenWidth*0.85);
        dialogWindow.setAttributes(layoutParams);
        super.onAttachedToWindow();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.madp_gray_dialog);
        // Closing is left to code, such as a button listener calling dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        versionMessageLayout = findViewById(R.id.ll_version_message);
        buttonGroup = findViewById(R.id.ll_btn_group);
        titleView = findViewById(R.id.tv_title);
        versionMessageView = findViewById(R.id.tv_version_message);

        //限制版本信息高度
        final int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        // Long messages stop at half the screen height and scroll inside the text view; 2400px
        // gives 1200px.
        versionMessageView.setMaxHeight((int) (screenHeight*0.5));
        versionMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        versionMessageView.setVerticalScrollBarEnabled(false);

        progressBar = findViewById(R.id.progress);
        progressBar.setMax(100);
        lineView = findViewById(R.id.view_line);
        if(!TextUtils.isEmpty(title)){
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        }else{
            titleView.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(this.message)){
            versionMessageView.setText(this.message);
            versionMessageLayout.setVisibility(View.VISIBLE);
            versionMessageView.setVisibility(View.VISIBLE);
        }else{
            versionMessageView.setVisibility(View.GONE);
        }

        // Progress mode hides the buttons, divider and message block, so a message set with
        // setVersionMessage is not shown.
        if(progressMode){
            buttonGroup.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            versionMessageLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The listener is attached only here, so it must be set before the first show.
            if(progressListener != null) {
                progressBar.setOnProgressBarListener(progressListener);
            }
            return;

        }else{

            versionMessageLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            lineView.setVisibility(View.VISIBLE);
            // Views go into the group in the order addButton created them.
            for (int i = 0;i<buttonViews.size();i++){
                buttonGroup.addView(buttonViews.get(i));
            }
            buttonGroup.setVisibility(View.VISIBLE);
            return;
        }

    }

    /**
     * 添加按钮，非最后一个按钮后追加分隔线
     * @param isLast 是否为最后一个按钮
     */
    public DownloadDialog addButton(Context context, String text, boolean isLast, android.view.View.OnClickListener onClickListener) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 splits the row equally among buttons, while lines keep their fixed
        // width.
        params.weight = 1;
        // 13dp at density 2.625 is 34.125, so padding is 34px after dp2px truncates.
        int padding = DownloadDialog.dp2px(context, 13);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setText(text);
        button.setTextColor(Color.parseColor("#369dbc"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        button.setLayoutParams(params);
        if (onClickListener != null) {
            button.setOnClickListener(onClickListener);
        }

        // Buttons wait in this list until initView adds them, so a button added after the first
        // show does not appear.
        buttonViews.add(button);

        // Pass isLast true for the final button. Three buttons give button, line, button, line,
        // button.
        if (!isLast) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#e4e2e2"));
            // A 1dp wide divider spanning the row's height.
            line.setLayoutParams(new LinearLayout.LayoutParams(
                    DownloadDialog.dp2px(context, 1), ViewGroup.LayoutParams.MATCH_PARENT));
            buttonViews.add(line);
        }

        return this;
    }

    /**
     * 设置是否以进度条风格展示
     */
    public DownloadDialog setProgressStyle(boolean value){
        this.progressMode = value;
        return this;
    }

    /**
     * 设置Dialog标题
     */
    public DownloadDialog setDialogTitle(String title){
        this.title = title;
        return this;
    }
    /**
     * 设置Dialog信息
     */
    public DownloadDialog setVersionMessage(String message){
        this.message = message;
        return this;
    }

    /**
     * progressBar is found in onCreate, so this works only after show; before that the field is
     * null.
     */
    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    public DownloadDialog setProgressListener(NumberProgressBar.OnProgressBarListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    @Override
    public void dismiss() {
        // Both dismiss and cancel empty the pending list before closing.
        if (buttonViews != null && buttonViews.size() != 0) {
            buttonViews.clear();
        }
        super.dismiss();
    }

    @Override
    public void cancel() {
        if (buttonViews != null && buttonViews.size() != 0) {
            buttonViews.clear();
        }
        super.cancel();
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dipValue) {
        // applyDimension multiplies by density and the cast truncates: 1dp at 1.5 gives 1.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }
}
