/*
 * Shows a screenshot file in an editing or sharing dialog on top of a blurred copy of the same
 * image. onCreate reads the "img" path and the "type" extra, decodes and processes the file for
 * the background, and then initView opens ScreenAlertDialog in mode 1 for type "1" or in mode 2
 * for type "0". The dialog's listeners switch tools and undo. For sharing, they hand the dialog's
 * edited bitmap to a bottom ShareAlertDialog, which sends it through SystemShare. The back action
 * dismisses the dialog and finishes the activity.
 */
package com.jallenia.customera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.jallenia.customera.screen.BlurBitmapUtil;
import com.jallenia.customera.screen.ScreenAlertDialog;
import com.jallenia.customera.screen.ShareAlertDialog;
import com.jallenia.customera.screen.SystemShare;

public class ScreenShotEditActivity extends AppCompatActivity {
    private static final String TAG = "WXScreenShotModule";
    private ScreenAlertDialog screenDialog;
    private ImageView bgImageView;
    private String imgPath;
    /**
     * Background image shown behind the dialog; the dialog itself receives a separate, freshly
     * decoded bitmap.
     */
    private Bitmap bitmap;
    /**
     * Value of the "type" extra: "1" opens sharing, "0" opens editing, and any other value or null
     * shows only the background.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_edit);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The status bar is made transparent with dark icons, and content is not padded for system
        // windows, so the background image extends under the status bar.
        translucentConfig();
        imgPath = getIntent().getStringExtra("img");
        type = getIntent().getStringExtra("type");
        bitmap = BitmapFactory.decodeFile(imgPath);
        // The decoded file goes through BlurBitmapUtil.blurBitmap with a radius argument of 20f,
        // and the returned bitmap replaces it; initView must run after this so the ImageView gets
        // the processed image.
        bitmap = BlurBitmapUtil.blurBitmap(ScreenShotEditActivity.this, bitmap, 20f);
        initView();
    }

    private void translucentConfig() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.transparentStatusBar();
        bar.statusBarDarkFont(true);
        bar.navigationBarDarkIcon(true);
        bar.keyboardEnable(true);
        bar.fitsSystemWindows(false);
        bar.init();
    }

    private void initView() {
        bgImageView = findViewById(R.id.img_bg);
        bgImageView.setImageBitmap(bitmap);
        // Without a path no dialog opens, and the activity stays on the background image.
        if (imgPath != null) {
            if ("1".equals(type)) {
                share(imgPath);
            } else if ("0".equals(type)) {
                edit(imgPath);
            }
        }
    }

    public void share(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) return;
        // Decodes the file again instead of reusing the blurred field, so the dialog works on the
        // image as stored; an empty path returns without showing anything.
        showEditDialog(1, BitmapFactory.decodeFile(imgPath));
    }

    public void edit(String imgPath) {
        if (TextUtils.isEmpty(imgPath)) return;
        showEditDialog(2, BitmapFactory.decodeFile(imgPath));
    }

    /**
     * The mode parameter is passed on to setMode. The listeners pick tool 1
     * for mosaic, 2 for drawing and 3 for sharing.
     */
    public void showEditDialog(int mode, Bitmap bitmap) {
        screenDialog = new ScreenAlertDialog(this);
        screenDialog.setMode(mode);
        screenDialog.setBitmap(bitmap);
        screenDialog.setOnYesOnclickListener("返回", () -> {
            screenDialog.dismiss();
            finish();
        });
        screenDialog.setOnDrawLineClickListener(() -> {
            screenDialog.selectTool(2);
            screenDialog.setPen();
        });
        // Undo is forwarded to the dialog without changing the selected tool.
        screenDialog.setOnRepealClickListener(() -> screenDialog.setRepeal());
        screenDialog.setOnMosaicClickListener(() -> {
            screenDialog.selectTool(1);
            screenDialog.setMosaic();
        });
        screenDialog.setOnFeedbackClickListener(() -> {
            // Feedback only shows a toast; no dialog state changes.
            Toast.makeText(ScreenShotEditActivity.this, "此功能暂无开放", Toast.LENGTH_SHORT).show();
        });
        screenDialog.setOnShareImgClickListener(() -> {
            screenDialog.selectTool(3);
            // The edited image is read from the dialog at click time, so edits made after this
            // click are not part of this share.
            showShareDialog(screenDialog.getEditedBitmap());
        });
        screenDialog.show();
        //设置弹窗显示长宽
        Display display = getWindowManager().getDefaultDisplay();
        // After show(), the dialog window is resized to the full display width and height so that
        // it covers the screen.
        Window dialogWindow = screenDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        dialogWindow.setAttributes(lp);
    }

    //分享弹框
    private void showShareDialog(Bitmap bitmap) {
        ShareAlertDialog shareAlertDialog = new ShareAlertDialog(ScreenShotEditActivity.this);
        // Cancel only closes the share sheet; the edit dialog underneath stays open.
        shareAlertDialog.setOnShareCancelClickListener(shareAlertDialog::dismiss);
        shareAlertDialog.setOnShareFriendCircleClickListener(() -> {
            shareAlertDialog.dismiss();
            // The sheet is dismissed before the share call, and sharing uses
            // LeasingCustomerApp.context rather than this activity.
            SystemShare.shareToFriendCircle(bitmap, LeasingCustomerApp.context);
        });
        shareAlertDialog.setOnShareFriendsClickListener(() -> {
            shareAlertDialog.dismiss();
            SystemShare.shareToFriends(bitmap, LeasingCustomerApp.context);
        });

        // Gravity is set before show() and only the width is widened afterwards, so the sheet sits
        // at the bottom and keeps its own height.
        shareAlertDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareAlertDialog.show();
        //设置弹窗显示宽度
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = shareAlertDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        shareAlertDialog.getWindow().setAttributes(lp);
    }
}
