/*
 * Shows a privacy dialog with a title, a message that can hold links, and yes and no buttons that
 * report clicks through two small listener interfaces. The setters only store text and listeners.
 * onCreate finds the views, copies the stored texts onto them and binds the buttons, and show
 * copies the texts again so values set between shows appear. The buttons never dismiss the dialog
 * themselves, so the yes and no listeners decide what happens next.
 */
package com.jallenia.customera.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallenia.customera.R;

public class PrivacyAlertDialog extends Dialog {

    private onYesOnclickListener yesListener;
    private onNoOnclickListener noListener;
    private Button yesButton, noButton;
    private TextView titleView, messageView;
    private String titleText, noText, yesText;
    private Spannable messageText;

    public PrivacyAlertDialog(@NonNull Context context) {
        super(context, R.style.privacy_dialog);
    }

    /**
     *  设置取消按钮的显示内容和监听
     */

    public void setNoButton(String str, onNoOnclickListener onNoOnclickListener) {
        // A null text keeps the previous or layout text, but the listener is replaced even when it
        // is null.
        if(str != null){
            noText = str;
        }
        this.noListener = onNoOnclickListener;
    }

    /**
     *  设置确定按钮的显示内容和监听
     */
    public void setYesButton(String str, onYesOnclickListener onYesOnclickListener) {
        if(str != null){
            yesText = str;
        }
        this.yesListener = onYesOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacydialog_item);
        // Only outside touches are blocked; the back key can still cancel the dialog, since
        // setCancelable is not changed.
        setCanceledOnTouchOutside(false);
        // initView must run first because refreshTexts and bindClickListeners dereference the
        // views it assigns.
        initView();
        refreshTexts();
        bindClickListeners();
    }

    private void bindClickListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesListener != null) {
                    yesListener.onYesClick();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noListener != null) {
                    noListener.onNoClick();
                }
            }
        });
    }

    private void refreshTexts() {
        if(titleText != null) {
            titleView.setText(titleText);
        }

        if(messageText != null) {
            messageView.setText(messageText);
        }

        if(yesText != null){
            yesButton.setText(yesText);
        }

        if(noText != null){
            noButton.setText(noText);
        }
    }

    private void initView(){
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        // LinkMovementMethod lets clickable spans inside the Spannable message respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTitle(String title){
        this.titleText = title;
    }

    public void setMessage(Spannable message){
        this.messageText = message;
    }

    @Override
    public void show(){
        super.show();
        // super.show() runs onCreate on the first show, so the views exist by now and the stored
        // texts are applied on every show.
        refreshTexts();
    }

    public interface onNoOnclickListener {
        public void onNoClick();
    }

    public interface onYesOnclickListener {
        public void onYesClick();
    }

}
