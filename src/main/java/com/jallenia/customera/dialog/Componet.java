package com.jallenia.customera.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.taobao.weex.bridge.JSCallback;

/**
 * Keeps at most one dialog of each kind in static fields. Each dialog's dismiss listener clears
 * its field, so the next call builds a fresh dialog.
 */
public class Componet {


	private static CustomDialog tipDialog;
	private static CustomDialog messageDialog;
	private static CustomDialog jsDialog;


	/**
	 * 参数明细：
	 *
	 * @param activity       activity
	 * @param callback       回调
	 * @param title          为null 表示不需要标题显示
	 * @param content        弹框内容
	 * @param cancelButton   左边按钮的文字提示，为null表示不需要按钮
	 * @param leftListener   左边按钮的点击事件
	 * @param confirmbutton  右边按钮的文字
	 * @param rightListener  右边按钮的点击事件
	 */
	public static void showMessageDialog(Activity activity, final JSCallback callback, String title, String content,
	                                     String cancelButton, View.OnClickListener leftListener, String confirmbutton,
	                                     View.OnClickListener rightListener) {
		// An existing message dialog is dismissed and replaced, not reused, so the new content and
		// listeners always apply.
		if (messageDialog == null) {
			messageDialog = new CustomDialog(activity, title, content, cancelButton, leftListener, confirmbutton,
					rightListener);
		} else {
			messageDialog.dismiss();
			messageDialog = new CustomDialog(activity, title, content, cancelButton, leftListener, confirmbutton,
					rightListener);
			messageDialog.setMessageGravity(Gravity.LEFT);
		}
		messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A replaced dialog is dismissed later; it must not clear its successor.
				if (messageDialog == dialog) {
					messageDialog = null;
				}
			}
		});

		// Nothing is shown while the activity is finishing, because showing a dialog on a
		// finishing activity's window can throw.
		if (messageDialog != null && !messageDialog.isShowing()) {
			if (!activity.isFinishing()) {
				if (!messageDialog.isShowing()) {
					messageDialog.show();
				} else {
					messageDialog.dismiss();
					messageDialog.show();
				}

			}
		}

	}

	/**
	 * 参数明细：
	 *
	 * @param activity       activity
	 * @param callback       回调
	 * @param title          为null 表示不需要标题显示
	 * @param content        弹框内容
	 * @param cancelButton   左边按钮的文字提示，为null表示不需要按钮
	 * @param leftListener   左边按钮的点击事件
	 * @param confirmbutton  右边按钮的文字
	 * @param rightListener  右边按钮的点击事件
	 */
	public static void showJsDialog(Activity activity, final JSCallback callback, String title, String content,
	                                String cancelButton, View.OnClickListener leftListener, String confirmbutton,
	                                View.OnClickListener rightListener) {
		// Same replace-on-every-call rule as the message dialog. The JS side hears from this
		// method only when nothing is shown.
		if (jsDialog == null) {
			jsDialog = new CustomDialog(activity, title, content, cancelButton, leftListener, confirmbutton,
					rightListener);
		} else {
			jsDialog.dismiss();
			jsDialog = new CustomDialog(activity, title, content, cancelButton, leftListener, confirmbutton,
					rightListener);
		}
		jsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A replaced dialog is dismissed later; it must not clear its successor.
				if (jsDialog == dialog) {
					jsDialog = null;
				}
			}
		});

		// The callback gets "0" only when the dialog is not shown (already showing or activity
		// finishing). Button results reach the caller through the listeners instead.
		if (jsDialog != null && !jsDialog.isShowing() && !activity.isFinishing()) {
			if (!jsDialog.isShowing()) {
				jsDialog.show();
			} else {
				jsDialog.dismiss();
				jsDialog.show();
			}
		} else {
			callback.invoke("0");
		}

	}

	/**
	 * Js弹框关闭
	 */
	public static void dismissJsDialog() {
		// Dismissing fires the dismiss listener, which clears jsDialog.
		if (jsDialog != null && jsDialog.isShowing()) {
			jsDialog.dismiss();
		}

	}

	/**
	 * 提示弹框
	 *
	 * @param activity       activity
	 * @param title          为null 表示不需要标题显示
	 * @param content        弹框内容
	 * @param cancelButton   左边按钮的文字提示，为null表示不需要按钮
	 * @param leftListener   左边按钮的点击事件
	 * @param confirmbutton  右边按钮的文字
	 * @param rightListener  右边按钮的点击事件
	 */
	public static void showTipDialog(Activity activity, String title, String content, String cancelButton,
	                                 View.OnClickListener leftListener, String confirmbutton,
	                                 View.OnClickListener rightListener) {
		// An existing tip dialog is updated in place instead of rebuilt. A null listener keeps the
		// previous one, since the setters ignore null.
		if (tipDialog == null) {
			tipDialog = new CustomDialog(activity, title, content, cancelButton, leftListener, confirmbutton,
					rightListener);
		} else {
			tipDialog.setLeftText(cancelButton);
			tipDialog.setRightText(confirmbutton);
			tipDialog.setTitle(title);
			tipDialog.setMessage(content);
			tipDialog.setLeftListener(leftListener);
			tipDialog.setRightListener(rightListener);

		}

		tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A replaced dialog is dismissed later; it must not clear its successor.
				if (tipDialog == dialog) {
					tipDialog = null;
				}
			}
		});

		// Shown only if not already on screen and the activity is still alive.
		if (tipDialog != null && !tipDialog.isShowing()) {
			if (!activity.isFinishing()) {
				tipDialog.show();
			}
		}

	}

	/**
	 * 确认弹框
	 *
	 * @param activity       activity
	 * @param title          为null 表示不需要标题显示
	 * @param content        弹框内容
	 * @param cancelButton   左边按钮的文字提示，为null表示不需要按钮
	 * @param leftListener   左边按钮的点击事件
	 * @param confirmbutton  右边按钮的文字
	 * @param rightListener  右边按钮的点击事件
	 */
	public static void showConfirmDialog(Activity activity, String title, String content, String cancelButton,
	                                     View.OnClickListener leftListener, String confirmbutton,
	                                     View.OnClickListener rightListener) {

		// Always builds a new dialog but stores it in the tipDialog field, so a later
		// showTipDialog updates this dialog in place. A tip or confirm dialog shown before is
		// dismissed first, as no field keeps it any more.
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
		tipDialog = new CustomDialog(activity, title, content, cancelButton, leftListener, confirmbutton, rightListener);

		tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// A replaced dialog is dismissed later; it must not clear its successor.
				if (tipDialog == dialog) {
					tipDialog = null;
				}
			}
		});
		tipDialog.show();
	}
}
