/*
 * Shows a custom on-screen keyboard in a bottom-anchored Dialog for one PEEditTextFloat, sends
 * each key code to a PEJniLib instance, and writes only a mask character into the field. attach
 * must run first: it keeps the activity, builds the dialog around a reused popupView, wires the
 * keyboard view's listeners once and binds the edit text. Focus gain, a click or openKeyboard all
 * reach showKeyboard, which picks a layout from keyboardType, shows the dialog and can scroll
 * dialogContentView so the field sits above the keyboard. The dismiss listener undoes that scroll
 * and resets keyboard state. Listeners get onKeyboardShowed, onTextChanged with the JNI return
 * value, and onKeyboardHided with a numeric reason plus the cipher length.
 */
package com.melvitix.powerenter.floating;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melvitix.powerenter.PEJniLib;
import com.melvitix.powerenter.PEKeyboardAttribute;
import com.melvitix.powerenter.R;
import com.melvitix.powerenter.listener.PEKeyboardState;
import com.melvitix.powerenter.view.PEKeyboard;
import com.melvitix.powerenter.view.PEKeyboardView;

import java.lang.reflect.Method;

public class PEKbdDialogUtil {

    /**
     * Set only by the first attach; later attaches keep this activity even if a different one is
     * passed.
     */
    private Activity mActivity;

    // PEEditText
    private PEEditTextFloat editText;

    // PEKeyboardView
    private PEKeyboardView keyboardView;

    // PEKeyboard
    private PEKeyboard keyboard;

    // framework properties
    private PEJniLib jniLib;
    /**
     * Replaced on every attach and read by the show, scroll, dismiss and key handlers, so it must
     * be set before any of those listeners fire.
     */
    private PEKeyboardAttribute keyboardAttribute;
    /**
     * bindEditText accepts only values 0 to 3; values 4 and 5 are passed to setPEKeyboard only by
     * the key handler when it switches to the symbol pages.
     */
    public static final int KEYBOARD_TYPE_LETTER = 0;
    public static final int KEYBOARD_TYPE_PURE_NUMBER = 1;
    public static final int KEYBOARD_TYPE_NUMBER = 2;
    public static final int KEYBOARD_TYPE_SYMBOL = 3;
    public static final int KEYBOARD_TYPE_NUMBER_SYMBOL = 4;
    public static final int KEYBOARD_TYPE_NUMBER_SYMBOL_2 = 5;

    // props
    private int keyboardType;
    /**
     * Compared with the value returned by keyboardInput to decide when input is full.
     */
    private int maxLength;
    /**
     * Optional; every callback site checks it for null first.
     */
    private PEKeyboardState keyboardStateListener;

    // popup_keyboard
    private Dialog mDialog;
    /**
     * Inflated once and reused by each new Dialog, so initDialog must detach it from its old
     * parent before calling setContentView, because Android rejects a view that still has a
     * parent.
     */
    private View popupView;

    /**
     * Chooses between a 500 ms animated scroll and an immediate scrollTo, both when opening and
     * when dismissing.
     */
    private boolean animationSwitch = true;
    /**
     * Lets the first height report from the keyboard view rerun the scroll check once, because
     * keyboardTopY depends on keyboardView.getHeight().
     */
    private boolean heightInitialized = false;
    private boolean closeWhenMaxReached = false;

    private FrameLayout contentFrame;

    /**
     * Both values are kept after opening so the dismiss listener can reverse the same offset:
     * bottom 1500 and top 1200 scroll by 300, then animate from 300 back to 0.
     */
    private int editBottomY;
    private int keyboardTopY;

    /**
     * attach to EditText
     */
    public boolean attach(Activity activity, PEEditTextFloat editText,
            PEKeyboardAttribute attribute) {

        if (mActivity == null) {
            mActivity = activity;
        }

        // init dialog
        initDialog();

        // init keyboard
        if (keyboard == null) {
            // Placeholder layout; showKeyboard rebuilds the keyboard from keyboardType on every
            // open.
            keyboard = new PEKeyboard(mActivity, R.xml.number_pure);
        }

        // Configured only on the first attach, so the JNI name, mode and text colour from the
        // first attribute stay on the view for later attaches.
        if (keyboardView == null) {

            // init keyboard view
            keyboardView = popupView.findViewById(R.id.pekeyboardview);
            keyboardView.initialisePeJnilib(attribute.name);
            keyboardView.setPEKeyboard(keyboard, attribute.keyboardType);
            keyboardView.setFloating(true);
            keyboardView.setEnabled(true);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setOnKeyboardActionListener(keyboardActionListener);
            keyboardView.setDeleteKeyLongTouchLister(deleteKeyLongTouchListener);
            keyboardView.setKeyboardMode(attribute.keyboardMode);
            keyboardView.setKeyboardHeightListener(keyboardHeightListener);
            keyboardView.setTextColor(attribute.textColor);
        }

        // init JNI
        jniLib = new PEJniLib(attribute.name);

        // init props
        keyboardAttribute = attribute;

        // bind edit text
        bindEditText(editText, attribute);

        // The method has no failure path; it always returns true.
        return true;
    }

    /**
     * init dialog
     */
    private void initDialog() {
        // popup keyboard
        if (popupView == null) {
            // Inflated without a parent, so its size comes from the dialog window parameters set
            // below.
            popupView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.popup_keyboard, null);
        }

        // force disable force dark
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stops the system's force-dark mode on API 29 and above from recolouring the
            // keyboard.
            popupView.setForceDarkAllowed(false);
        }

        // A new Dialog is built on each call, so each attach replaces the previous mDialog.
        mDialog = new Dialog(mActivity, R.style.style_dialog_main);

        // detach popupView from its previous parent
        ViewGroup parent = (ViewGroup) popupView.getParent();
        if (parent != null) {
            parent.removeView(popupView);
        }
        mDialog.setContentView(popupView);
        // A touch outside cancels the dialog, which also runs mOnDismissListener.
        mDialog.setCanceledOnTouchOutside(true);

        // set layout param
        Window captureWin = mDialog.getWindow();

        // 弹窗内容不允许截屏
        captureWin.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        captureWin.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        mDialog.setOnDismissListener(mOnDismissListener);
        // The window spans the full width, hugs the bottom edge, and its height wraps the
        // keyboard.
        WindowManager.LayoutParams winParam = captureWin.getAttributes();
        winParam.width = ViewGroup.LayoutParams.FILL_PARENT;
        winParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        winParam.gravity = Gravity.BOTTOM;
        captureWin.setAttributes(winParam);
    }

    /**
     * bind edit text
     */
    private void bindEditText(PEEditTextFloat editText,
            PEKeyboardAttribute attribute) {

        // Later listener callbacks and scroll maths use this field, so the most recent attach
        // wins.
        this.editText = editText;

        // disable system soft input
        disableSoftInput(editText);

        // bind listener
        editText.setOnFocusChangeListener(focusChangeListener);
        // These replace any click, key or focus listeners the caller had set on the field.
        editText.setOnClickListener(editClickListener);
        editText.setOnKeyListener(keyListener);
        maxLength = attribute.maxLength;
        // When true, the keyboard closes itself once input reaches maxLength.
        closeWhenMaxReached = attribute.whenMaxCloseKbd;

        // init keyboard type
        if (attribute.keyboardType != KEYBOARD_TYPE_LETTER
                && attribute.keyboardType != KEYBOARD_TYPE_PURE_NUMBER
                && attribute.keyboardType != KEYBOARD_TYPE_NUMBER
                && attribute.keyboardType != KEYBOARD_TYPE_SYMBOL) {
            // Any unsupported type falls back to letters, and the shared attribute object is
            // rewritten too.
            attribute.keyboardType = KEYBOARD_TYPE_LETTER;
            this.keyboardType = KEYBOARD_TYPE_LETTER;
        } else {
            this.keyboardType = attribute.keyboardType;
        }
    }

    /**
     * disable system soft input
     */
    private void disableSoftInput(EditText editText) {
        // On API 11 and above, reflection calls setShowSoftInputOnFocus(false), so the field keeps
        // focus and cursor without the system IME; failures are only printed. Older APIs use
        // TYPE_NULL instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
        InputMethodManager imm = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Also closes any system IME that is already showing for this window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * show keyboard
     */
    private void showKeyboard() {

        // anti shake mechanism
        long current = System.currentTimeMillis();
        // The timestamp is static in PEKeyboardAttribute, so all fields share it: with a 500 ms
        // period, a focus open at t=1000 makes a click at t=1200 return early.
        if (current - PEKeyboardAttribute.timestamp < PEKeyboardAttribute.anti_shake_period) {
            return;
        }
        PEKeyboardAttribute.timestamp = current;

        // Rebuilding here resets the keyboard to its base page, even after a shift to capitals or
        // symbols.
        if (keyboardType == KEYBOARD_TYPE_NUMBER) {
            keyboard = new PEKeyboard(mActivity, R.xml.number);
        } else if (keyboardType == KEYBOARD_TYPE_PURE_NUMBER) {
            keyboard = new PEKeyboard(mActivity, R.xml.number_pure);
        } else if (keyboardType == KEYBOARD_TYPE_SYMBOL) {
            keyboard = new PEKeyboard(mActivity, R.xml.symbol);
        } else {
            keyboard = new PEKeyboard(mActivity, R.xml.qwerty);
            // Keeps an unknown type from persisting past this point.
            keyboardType = KEYBOARD_TYPE_LETTER;
        }

        keyboardView.setPEKeyboard(keyboard, keyboardType);

        if (mDialog == null) {
            initDialog();
        }

        // Avoids a second show when both focus and click trigger an open.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }

        jniLib.setKeyboardState(true);

        // Clearing happens on every open, not only the first.
        if (keyboardAttribute.clearWhenOpenKbd) {
            editText.clear();
        }

        if (!keyboardAttribute.notScrollUp) {
            adjustScrollForKeyboard();
        }

        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardShowed();
        }
    }

    /**
     * adjust scroll for keyboard
     */
    private void adjustScrollForKeyboard() {

        // nothing to scroll
        if (keyboardAttribute.dialogContentView == null) {
            return;
        }

        // frame to content
        if (contentFrame == null) {
            // Looked up once and cached for later scroll calculations.
            contentFrame = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        }

        // get content frame window location
        int contentLocation[] = new int[2];
        contentFrame.getLocationInWindow(contentLocation);

        // get edit text screen location
        int[] editLocation = new int[2];
        editText.getLocationOnScreen(editLocation);

        // Example: content top 0, height 2000 and keyboard height 700 give keyboardTopY 1300; an
        // edit bottom of 1450 then scrolls by 150.
        this.editBottomY = editLocation[1] + editText.getHeight();
        this.keyboardTopY = contentLocation[1] + contentFrame.getHeight()
                - keyboardView.getHeight();

        // check
        if (editBottomY > keyboardTopY) {
            if (animationSwitch) {
                animateScroll(0, editBottomY - keyboardTopY);
            } else {
                keyboardAttribute.dialogContentView.scrollTo(0, editBottomY - keyboardTopY);
            }
        }
    }

    /**
     * animate scroll
     */
    private void animateScroll(int start, int end) {
        if (keyboardAttribute.dialogContentView == null) {
            return;
        }
        // Animates linearly from start to end over 500 ms, applying scrollTo on each frame.
        ValueAnimator va = ValueAnimator.ofInt(start, end)
                .setDuration(500);
        va.setInterpolator(new LinearInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int scrollY = (int) animation.getAnimatedValue();
                //逐帧更新 ValueAnimator 中装载的值
                keyboardAttribute.dialogContentView.scrollTo(0, scrollY);
            }
        });
        // 启动动画
        va.start();
    }

    /**
     * hide keyboard
     */
    private void dismissDialog() {
        // Acts only when the dialog is showing, so repeated hide calls are harmless.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.cancel();
        }
    }

    /**
     * set animation switch
     */
    public void setAnimationSwitch(boolean animationSwitch) {
        this.animationSwitch = animationSwitch;
    }

    public void openKeyboard() {
        showKeyboard();
    }

    /**
     * Reports reason 4 here; dismissing also runs mOnDismissListener, which reports reason 2
     * afterwards.
     */
    public void hideKeyboard() {
        dismissDialog();
        if (keyboardStateListener != null) {
            keyboardStateListener.onKeyboardHided(4, jniLib.getCipherLength());
        }
    }

    public void setPEKeyboardStateListener(PEKeyboardState keyboardState) {
        this.keyboardStateListener = keyboardState;
    }

    /**
     * * key listener
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // consume KEYCODE_BACK event if popup keyboard exist
            if (mDialog != null && mDialog.isShowing()) {
                // Only the back key's ACTION_UP is consumed while the dialog shows; ACTION_DOWN
                // and other keys fall through with false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (popupView != null && event.getAction() == KeyEvent.ACTION_UP) {
                        dismissDialog();
                        Log.e("PEKbdDialogUtil", "KEYCODE_BACK event has been consumed by PEEditText " + keyboardAttribute.name + ".");
                        // consume this event
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * * dismiss dialog
     */
    DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

            // Reverses the open-time scroll, using the offsets stored by adjustScrollForKeyboard.
            if (keyboardAttribute.dialogContentView != null) {
                if (animationSwitch) {
                    if (editBottomY > keyboardTopY) {
                        animateScroll(editBottomY - keyboardTopY, 0);
                    }
                } else {
                    if (editBottomY > keyboardTopY) {
                        keyboardAttribute.dialogContentView.scrollTo(0, 0);
                    }
                }
            }

            // Runs on every dismissal path: outside touch, back key, cancel key, max length, focus
            // loss or hideKeyboard.
            jniLib.setKeyboardState(false);
            keyboardView.releaseKeyboard();

            if (keyboardStateListener != null) {
                // Reason 2 is reported here, on top of any reason the caller already reported.
                keyboardStateListener.onKeyboardHided(2, jniLib.getCipherLength());
            }
        }
    };

    /**
     * get keyboard height listener
     */
    private PEKeyboardView.keyboardHeightListener keyboardHeightListener = new PEKeyboardView.keyboardHeightListener() {

        @Override
        public void keyboardHeightHasChanged(int height) {

            // Only the first height change reruns the scroll check; the flag is never reset.
            if (!heightInitialized) {
                if (!keyboardAttribute.notScrollUp) {
                    adjustScrollForKeyboard();
                }
                heightInitialized = true;
            }
        }
    };

    /**
     * delete key long touch listener
     */
    private PEKeyboardView.deleteKeyLongTouchLister deleteKeyLongTouchListener = new PEKeyboardView.deleteKeyLongTouchLister() {

        @Override
        public void deleteLongTouchAction(Keyboard.Key key) {
            // Uses the same delete codes and steps as onKey, so a long press removes one masked
            // character per callback.
            if (key.codes[0] == 102
                    || key.codes[0] == 101
                    || key.codes[0] == 103) {
                int rc = jniLib.keyboardDelete();
                if (rc >= 0) {
                    // The cursor is forced to the end and the last character removed: "•••"
                    // becomes "••". A negative return from keyboardDelete leaves the text alone.
                    editText.setSelection(editText.getText().length());
                    Editable editable = editText.getText();
                    int cursorPos = editText.getSelectionStart();

                    if (cursorPos != 0) {
                        editable.delete(cursorPos - 1, cursorPos);
                    }

                    if (keyboardStateListener != null) {
                        keyboardStateListener.onTextChanged(rc);
                    }
                }
            }
        }
    };

    /**
     * edit click listener
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Clicking re-suppresses the system IME, moves the cursor to the end and opens,
            // subject to the anti-shake check.
            disableSoftInput(editText);
            editText.setSelection(editText.getText().length());
            showKeyboard();
        }
    };

    /**
     * edit focus change listener
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                editText.setSelection(editText.getText().length());
                disableSoftInput(editText);
                showKeyboard();
            } else {
                // Focus loss closes the dialog and reports reason 0.
                dismissDialog();
                if (keyboardStateListener != null) {
                    keyboardStateListener.onKeyboardHided(0,
                            jniLib.getCipherLength());
                }
            }
        }
    };

    /**
     * * keyboard action listener
     */
    private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {

            // Each key press vibrates for 50 ms when kbdVibrator is set.
            if (keyboardAttribute.kbdVibrator) {
                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
            }
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

            // delete
            if ((primaryCode == 102
                    || primaryCode == 101
                    || primaryCode == 103) && editText != null) {
                // JNI decides the deletion; the visible field changes only when rc is 0 or more,
                // and rc goes to onTextChanged.
                int rc = jniLib.keyboardDelete();
                if (rc >= 0) {
                    editText.setSelection(editText.getText().length());
                    Editable editable = editText.getText();
                    int cursorPos = editText.getSelectionStart();

                    if (cursorPos != 0) {
                        editable.delete(cursorPos - 1, cursorPos);
                    }

                    if (keyboardStateListener != null) {
                        keyboardStateListener.onTextChanged(rc);
                    }
                }

                // number symbol 1
            } else if (primaryCode == 112) {
                // The layout is rebuilt on each page switch; showKeyboard resets to the base
                // layout on the next open.
                keyboard = new PEKeyboard(mActivity, R.xml.number_symbol);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_NUMBER_SYMBOL);

                // number symbol 2
            } else if (primaryCode == 113) {
                keyboard = new PEKeyboard(mActivity, R.xml.number_symbol_2);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_NUMBER_SYMBOL_2);

                // cancel
            } else if (primaryCode == 110) {
                // The cancel key reports reason 1 before the dismiss listener's reason 2.
                dismissDialog();
                if (keyboardStateListener != null) {
                    keyboardStateListener.onKeyboardHided(1,
                            jniLib.getCipherLength());
                }

                // upper
            } else if (primaryCode == 104) {
                // The capital and lowercase letter pages both report KEYBOARD_TYPE_LETTER to the
                // view.
                keyboard = new PEKeyboard(mActivity, R.xml.qwerty_capital);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_LETTER);

                // english
            } else if (primaryCode == 105) {
                keyboard = new PEKeyboard(mActivity, R.xml.qwerty);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_LETTER);

                // qwerty
            } else if (primaryCode == 108) {
                keyboard = new PEKeyboard(mActivity, R.xml.qwerty);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_LETTER);

                // other
            } else if (primaryCode >= 200 && editText != null) {
                // edit
                int rc = jniLib.keyboardInput(primaryCode);

                Editable editable;
                // Codes 200 and above go to JNI; the field only ever gets maskchar appended, never
                // the real character, and only when rc is positive.
                if (rc > 0) {
                    char sMaskChar = keyboardAttribute.maskchar;
                    editText.setSelection(editText.getText().length());
                    editable = editText.getText();
                    editable.append(sMaskChar);
                    if (keyboardStateListener != null) {
                        keyboardStateListener.onTextChanged(rc);
                    }
                }

                // when full, auto close keyboard
                if (rc == maxLength || rc == -1) {
                    // With maxLength 6, the sixth accepted key returns 6 and closes the keyboard
                    // with reason 3 when whenMaxCloseKbd is set; a return of -1 does the same.
                    if (closeWhenMaxReached) {
                        dismissDialog();
                        if (keyboardStateListener != null) {
                            keyboardStateListener.onKeyboardHided(3, jniLib.getCipherLength());
                        }
                    }
                }
            }
        }

        // Text, swipe and release events are ignored; only onPress and onKey act.
        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };
}
