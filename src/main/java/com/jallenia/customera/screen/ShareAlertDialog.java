/*
 * Bottom dialog with two share choices and cancel, which forwards each tap to a listener set by
 * the caller. The lambdas read the fields when tapped, so listeners may be set before or after
 * show, and a missing one makes the tap do nothing. No handler here dismisses the dialog, so the
 * listeners must do it when needed.
 */
package com.jallenia.customera.screen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.jallenia.customera.R;

/**
 * 底部分享弹框：微信朋友圈、微信好友、取消
 */
public class ShareAlertDialog extends Dialog {

    private OnShareClickListener cancelListener;
    private OnShareClickListener friendCircleListener;
    private OnShareClickListener friendsListener;

    public ShareAlertDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog);
    }

    public void setOnShareCancelClickListener(OnShareClickListener listener) {
        this.cancelListener = listener;
    }

    public void setOnShareFriendCircleClickListener(OnShareClickListener listener) {
        this.friendCircleListener = listener;
    }

    public void setOnShareFriendsClickListener(OnShareClickListener listener) {
        this.friendsListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all three ids bound below, or findViewById returns null and
        // setting the listener fails.
        setContentView(R.layout.dialog_share_alert);
        findViewById(R.id.lay_share_friend_circle).setOnClickListener(v -> {
            if (friendCircleListener != null) {
                friendCircleListener.onClick();
            }
        });
        findViewById(R.id.lay_share_friends).setOnClickListener(v -> {
            if (friendsListener != null) {
                friendsListener.onClick();
            }
        });
        findViewById(R.id.txt_share_cancel).setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick();
            }
        });
    }

    public interface OnShareClickListener {
        void onClick();
    }
}
