/*
 * Builds and drives a custom on-screen keyboard for one PEEditText. attach inflates a
 * PEKeyboardContainer that holds a PEKeyboardView. It wires the view's key, long-delete and height
 * listeners, and binds focus, click and key listeners to the edit text. Showing adds the container
 * to the activity's content FrameLayout and hiding removes it, so keyboardContainer.getParent() is
 * the shown/hidden state the listeners test. Character and delete keys go to PEJniLib first, and
 * the edit text only gains or loses a mask character according to the native result. Scrolling
 * keeps the field above the keyboard. The optional PEKeyboardState hears about shows, hides and
 * length changes.
 */
package com.melvitix.powerenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melvitix.powerenter.listener.PEKeyboardState;
import com.melvitix.powerenter.view.PEKeyboard;
import com.melvitix.powerenter.view.PEKeyboardContainer;
import com.melvitix.powerenter.view.PEKeyboardView;

import java.lang.reflect.Method;

/*
 * PEKeyboardUtil类负责对单控件键盘的具体创建和管理。
 */
public class PEKeyBoardUtil {
    /**
     * 当PEEditText只能输入纯数字时，KEYBOARD_TYPE_PURE_NUMBER
     */
    public static final int KEYBOARD_TYPE_PURE_NUMBER = 1;
    /**
     * 另外可以为PEEditText提供数字键盘，KEYBOARD_TYPE_NUMBER
     */
    public static final int KEYBOARD_TYPE_NUMBER = 2;
    /**
     * 可以为PEEditText提供符号键盘，KEYBOARD_TYPE_SYMBOL
     */
    public static final int KEYBOARD_TYPE_SYMBOL = 3;
    /**
     * 可以为PEEditText提供数字符号键盘，KEYBOARD_TYPE_NUMBER_SYMBOL
     */
    public static final int KEYBOARD_TYPE_NUMBER_SYMBOL = 4;
    /**
     * 可以为PEEditText提供第二种数字符号键盘，KEYBOARD_TYPE_NUMBER_SYMBOL_2
     */
    public static final int KEYBOARD_TYPE_NUMBER_SYMBOL_2 = 5;
    /**
     * 当PEEditText即可以输入字母、也可以输入数字时，KEYBOARD_TYPE_LETTER
     */
    public static final int KEYBOARD_TYPE_LETTER = 0;

    private PEKeyboardContainer keyboardContainer;  // view container
    private PEKeyboardView keyboardView;            // keyboard view
    private PEKeyboard keyboard;                    // the pe keyboard
    private PEEditText editText;                    // the control which binds the keyboard
    private PEKeyboardAttribute attribute;          // keyboard attribute
    private Activity mActivity;                     // context
    /**
     * The window's content FrameLayout. scrollToFit, dismissKeyboard and animateScrollTo scroll
     * its first child, not the layout itself.
     */
    private FrameLayout contentLayout;              // layout container addTo Keyboard
    private PEJniLib jniLib;                        // relevant PEJniLib instance

    private PEKeyboardState stateListener;          // keyboard state listener.

    /**
     * Limited to LETTER, PURE_NUMBER, NUMBER or SYMBOL by bindEditText and showKeyboard. Switch
     * keys change the layout without touching this field, so each show starts again from this
     * type.
     */
    private int keyboardType;                       // to express which keyboard is used.
    /**
     * Compared with the result of keyboardInput to decide the auto-close when closeKbdOnMax is
     * set.
     */
    private int maxLength;                          // try to receive the maxLength of editText
    private boolean closeKbdOnMax = false;          // for auto close kbd/callback

    /**
     * Both values are y coordinates saved by scrollToFit. dismissKeyboard reuses them to decide
     * whether, and how far, to scroll back, so they describe the last time the layout was fitted.
     */
    private int editTextBottom;                     // controlBottom(the max of finger-touch area) in the current layout
    private int keyboardTop;                        // keyboardContainerTop(the max of keyboard area) in the current layout

    /*
     ** ## 1. setPeKeyboardStateListener
     ** 该方法用于设置user开发的键盘事件回调函数
     */
    public void setPeKeyboardStateListener(final PEKeyboardState stateListener) {
        this.stateListener = stateListener;
    }

    /*
     ** ## 2. attach
     ** 该方法用来创建和设置mActivity、PEEditText、PEKeyboardAttribute、PEKeyboardView
     ** 等关键变量
     */
    public boolean attach(final Activity activity, final PEEditText editText, final PEKeyboardAttribute attribute) {
        // Only the first attach stores the activity; a later attach with another activity keeps
        // the first. When screenCapture is true, FLAG_SECURE is set here once, which blocks
        // screenshots and screen recording of the window.
        if (this.mActivity == null) {
            this.mActivity = activity;
            if (attribute.screenCapture) {
                // It's a safety redundancy and the methods can double the security.
                this.mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                this.mActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        // Inflated with attachToRoot false, so the container stays detached until showKeyboard
        // adds it.
        if (keyboardContainer == null) {
            // 初始化键盘容器
            contentLayout = this.mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            keyboardContainer = (PEKeyboardContainer) LayoutInflater.from(this.mActivity).inflate(R.layout.include_pekeyboardview, contentLayout, false);
        }
        // setForceDarkAllowed exists from API 29, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 禁止容器组件的强制夜间模式，以规避黑色键盘
            keyboardContainer.setForceDarkAllowed(false);
        }
        // A lowercase letter layout as the default; showKeyboard replaces it with one that matches
        // keyboardType on every show.
        if (keyboard == null) {
            keyboard = new PEKeyboard(this.mActivity, R.xml.qwerty);
        }
        // The view is configured only once per util. A later attach reuses these listeners and the
        // first attribute's name, keyboardType, mode and text colour.
        if (keyboardView == null) {
            keyboardView = (PEKeyboardView) keyboardContainer.findViewById(R.id.pekeyboardview);
            keyboardView.initialisePeJnilib(attribute.name);
            keyboardView.setPEKeyboard(keyboard, attribute.keyboardType);
            keyboardView.setFloating(false);
            keyboardView.setEnabled(true);
            keyboardView.setPreviewEnabled(false);
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.setOnKeyboardActionListener(keyboardActionListener);
            keyboardView.setDeleteKeyLongTouchLister(deleteLongTouchListener);
            keyboardView.setKeyboardHeightListener(keyboardHeightListener);
            keyboardView.setKeyboardMode(attribute.keyboardMode);
            keyboardView.setTextColor(attribute.textColor);
        }
        // Unlike the view, jniLib and attribute are replaced on every attach.
        jniLib = new PEJniLib(attribute.name); // initialise handle for jni.
        this.attribute = attribute;
        bindEditText(editText, attribute);
        return true;
    }

    /*
     ** ## 3. bindEditText
     ** 该方法用于其他关键属性的设置，以及对控件的事件绑定
     */
    private void bindEditText(final PEEditText editText, final PEKeyboardAttribute attribute) {
        this.editText = editText;
        // disableSystemKeyboard uses mActivity, which attach sets before calling this method.
        disableSystemKeyboard(this.editText); // show PEKeyboard and hide SystemKeyboard
        this.editText.setOnFocusChangeListener(focusChangeListener);
        this.editText.setOnClickListener(editTextClickListener);
        this.editText.setOnKeyListener(keyListener);
        maxLength = attribute.maxLength;
        closeKbdOnMax = attribute.whenMaxCloseKbd;
        // Only the four listed types are kept. Any other value is rewritten to LETTER, both on
        // the attribute and in keyboardType.
        if (attribute.keyboardType != KEYBOARD_TYPE_LETTER
                && attribute.keyboardType != KEYBOARD_TYPE_PURE_NUMBER
                && attribute.keyboardType != KEYBOARD_TYPE_NUMBER
                && attribute.keyboardType != KEYBOARD_TYPE_SYMBOL) {
            // For example, 4 and 5, the two number-symbol types, become 0 here. Those layouts can
            // then be reached only through the 112 and 113 switch keys.
            attribute.keyboardType = KEYBOARD_TYPE_LETTER;
            keyboardType = KEYBOARD_TYPE_LETTER;
        } else {
            keyboardType = attribute.keyboardType;
        }
    }

    /*
     ** ## 4. onFocusChangeListener
     ** 该方法用于监听当前控件的焦点，获得焦点时显示键盘，失去焦点时关闭键盘
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // On gaining focus, the cursor goes to the end and any system IME is hidden again
            // before the custom keyboard appears.
            if (hasFocus) {
                editText.setSelection(editText.getText().length());
                disableSystemKeyboard(editText);
                if (keyboardContainer.getParent() == null) {
                    // 键盘尚未显示时才显示，避免重复显示
                    showKeyboard();
                }
            } else { // far from keyboard. hide keyboardContainer
                // Losing focus hides the keyboard only when it is shown, and reports reason 0 with
                // the native length.
                if (keyboardContainer.getParent() != null) {
                    dismissKeyboard();
                    if (stateListener != null) {
                        stateListener.onKeyboardHided(0, jniLib.getCipherLength());
                    }
                }
            }
        }
    };

    /*
     ** ## 5. editTextClickListener
     ** 点击控件时，如果键盘尚未显示，则显示键盘
     */
    private OnClickListener editTextClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // A click on a field that already has focus fires no focus change, so this path
            // reopens the keyboard after BACK or the finish key has hidden it.
            if (keyboardContainer.getParent() == null) {
                disableSystemKeyboard(editText);
                editText.setSelection(editText.getText().length());
                showKeyboard();
            }
        }
    };

    /*
     ** ## 6. keyListener
     ** 该方法用于捕获BACK键的UP事件
     */
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
            // BACK is handled only while the container is attached. Otherwise false is returned
            // and the activity gets BACK as usual. The DOWN event always falls through to false.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && keyboardContainer.getParent() != null) {
                // 键盘显示时消费BACK-UP事件
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismissKeyboard();    // 响应KEYCODE_BACK后，关闭键盘
                    if (stateListener != null) {
                        // Reason 2 marks a hide caused by BACK.
                        stateListener.onKeyboardHided(2, jniLib.getCipherLength());
                    }
                    Log.i("PEKeyboardUtil", "KEYCODE_BACK event has been consumed by PEEditText " + attribute.name + ".");
                    return true;
                }
            }
            return false;
        }
    };

    /*
     ** ## 7. hideClickListener
     ** 该方法服务于键盘切换，隐藏当前键盘
     */
    private OnClickListener hideClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            dismissKeyboard();
            if (stateListener != null) {
                // Reason 1, the same code the 110 finish key reports.
                stateListener.onKeyboardHided(1, jniLib.getCipherLength());
            }
        }
    };

    /*
     ** ## 8. deleteLongTouchListener
     ** 该方法服务于键盘上的delete键，长按delete键（键码102、101、103）时删除一个字符
     */
    private PEKeyboardView.deleteKeyLongTouchLister deleteLongTouchListener = new PEKeyboardView.deleteKeyLongTouchLister() {
        @Override
        public void deleteLongTouchAction(final Keyboard.Key delKey) {
            // The same delete codes and handling as the delete branch of
            // keyboardActionListener.onKey.
            if (delKey.codes[0] == 102
                    || delKey.codes[0] == 101
                    || delKey.codes[0] == 103) {
                // A negative result leaves the mask text alone; a non-negative result removes one
                // mask character and is passed to onTextChanged.
                int result = jniLib.keyboardDelete();
                if (result >= 0) {
                    editText.setSelection(editText.getText().length());
                    Editable editable = editText.getText();
                    int start = editText.getSelectionStart();
                    // The selection was just put at the end, so start equals the text length and
                    // is 0 only on empty text, where there is nothing to remove.
                    if (start != 0) {
                        editable.delete(start - 1, start);
                    }
                    if (stateListener != null) {
                        stateListener.onTextChanged(result);
                    }
                }
            }
        }
    };

    /*
     ** # 9. keyboardActionListener
     ** 该方法用于唯一监听当前键盘上的各个键盘点击事件
     */
    private KeyboardView.OnKeyboardActionListener keyboardActionListener
            = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(final int primaryCode, final int[] keyCodes) {
            if (primaryCode == 102
                    || primaryCode == 101
                    || primaryCode == 103) { // delete keys
                if (editText != null) {
                    // The native layer is asked first; only a non-negative result removes the last
                    // mask character, keeping the visible length in step.
                    int result = jniLib.keyboardDelete();
                    if (result >= 0) {
                        editText.setSelection(editText.getText().length());
                        Editable editable = editText.getText();
                        int start = editText.getSelectionStart();
                        if (start != 0) {
                            editable.delete(start - 1, start);
                        }
                        if (stateListener != null) {
                            stateListener.onTextChanged(result);
                        }
                    }
                }
            } else if (primaryCode >= 200) { // input number/letters|jni callback for code.
                if (editText != null) {
                    int result = jniLib.keyboardInput(primaryCode);
                    // A positive result counts as accepted; it is also compared with maxLength
                    // below.
                    if (result > 0) {
                        editText.setSelection(editText.getText().length());
                        editText.getText().append(attribute.maskchar);
                        if (stateListener != null) {
                            stateListener.onTextChanged(result);
                        }
                    }
                    // Example: with maxLength 6 and whenMaxCloseKbd set, the key that makes result
                    // 6 appends its mask character and then hides the keyboard with reason 3. A
                    // result of -1 hides it without appending anything.
                    if ((result == maxLength || result == -1) && closeKbdOnMax) {
                        dismissKeyboard();
                        if (stateListener != null) {
                            stateListener.onKeyboardHided(3, jniLib.getCipherLength());
                        }
                    }
                }
            } else if (primaryCode == 110) { // keyboard's ending
                // Reason 1 marks the finish key.
                dismissKeyboard();
                if (stateListener != null) {
                    stateListener.onKeyboardHided(1, jniLib.getCipherLength());
                }
            } else if (primaryCode == 104) { // 104 capital letters keyboard
                // Each switch key builds a new PEKeyboard from its XML but leaves keyboardType
                // unchanged, so the next show returns to the bound type.
                keyboard = new PEKeyboard(mActivity, R.xml.qwerty_capital);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_LETTER);
            } else if (primaryCode == 105) { // 105 lowercase letters keyboard
                keyboard = new PEKeyboard(mActivity, R.xml.qwerty);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_LETTER);
            } else if (primaryCode == 108) { // 108 back to letters keyboard
                keyboard = new PEKeyboard(mActivity, R.xml.qwerty);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_LETTER);
            } else if (primaryCode == 112) { // 112 number symbol keyboard
                keyboard = new PEKeyboard(mActivity, R.xml.number_symbol);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_NUMBER_SYMBOL);
            } else if (primaryCode == 113) { // 113 number symbol keyboard 2
                keyboard = new PEKeyboard(mActivity, R.xml.number_symbol_2);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_NUMBER_SYMBOL_2);
            } else if (primaryCode == 107) { // 107 symbol keyboard
                keyboard = new PEKeyboard(mActivity, R.xml.symbol);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_SYMBOL);
            } else if (primaryCode == 106) { // 106 number keyboard
                keyboard = new PEKeyboard(mActivity, R.xml.number);
                keyboardView.setPEKeyboard(keyboard, KEYBOARD_TYPE_NUMBER);
            }
        }

        @Override
        public void onPress(final int primaryCode) {
            // Vibration happens on press rather than release, and only when kbdVibrator is set.
            if (attribute.kbdVibrator) { // add keyboard button vibrator only
                Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50); // 50ms
            }
        }

        @Override
        public void onRelease(final int primaryCode) {
        }

        @Override
        public void onText(final CharSequence text) {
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

    /*
     ** # 10. KeyboardHeight
     ** 键盘高度确定后，首次调整页面的滚动位置
     */
    private PEKeyboardView.keyboardHeightListener keyboardHeightListener = new PEKeyboardView.keyboardHeightListener() {
        @Override
        public void keyboardHeightHasChanged(int keyboardHeight) {
            // scrolled is set only here and never reset in this class, so this fits the layout
            // once per util. That covers the first show, where keyboardView's height may still be
            // 0 when showKeyboard calls scrollToFit.
            if (!scrolled) {                     // not scrolled yet
                if (!attribute.notScrollUp) {
                    scrollToFit();
                }
                scrolled = true;
            }
        }
    };

    /*
     ** # 11. showKeyboard
     ** 该方法用于将当前控件关联的键盘显示出来
     */
    private void showKeyboard() {
        // isShown also requires every ancestor to be visible, so this test is stricter than the
        // getParent checks in the listeners.
        if (keyboardContainer.isShown()) { // already shown
            return;
        }

        // Prevent quick action keyboard(editText)
        long timestamp = System.currentTimeMillis();
        // PEKeyboardAttribute.timestamp is static, so this debounce is shared across all
        // keyboards: a show within anti_shake_period ms of any earlier show is dropped.
        if (timestamp - PEKeyboardAttribute.timestamp < PEKeyboardAttribute.anti_shake_period) {
            return;
        }
        PEKeyboardAttribute.timestamp = timestamp;

        // The layout follows keyboardType; LETTER and any other value get qwerty.
        if (keyboardType == KEYBOARD_TYPE_NUMBER) {
            keyboard = new PEKeyboard(mActivity, R.xml.number);
        } else if (keyboardType == KEYBOARD_TYPE_PURE_NUMBER) {
            keyboard = new PEKeyboard(mActivity, R.xml.number_pure);
        } else if (keyboardType == KEYBOARD_TYPE_SYMBOL) {
            keyboard = new PEKeyboard(mActivity, R.xml.symbol);
        } else {
            keyboard = new PEKeyboard(mActivity, R.xml.qwerty);  // 保持一致性
            keyboardType = KEYBOARD_TYPE_LETTER;
        }
        keyboardView.setPEKeyboard(keyboard, keyboardType);

        FrameLayout contentView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Adding the container is what makes getParent non-null, the shown state every listener
        // tests.
        contentView.addView(keyboardContainer);

        // dismissKeyboard sets this back to false when it removes the container.
        jniLib.setKeyboardState(true); // keyboard is showing
        // With clearWhenOpenKbd set, every show wipes both the native data and the mask text
        // through PEEditText.clear.
        if (attribute.clearWhenOpenKbd) {
            editText.clear();
        }
        if (!attribute.notScrollUp) {
            scrollToFit();
        }
        if (animationEnabled) {
            Animation keyboardInAnima = AnimationUtils.loadAnimation(mActivity, R.anim.keyboard_up);
            keyboardContainer.setAnimation(keyboardInAnima);
        }
        if (stateListener != null) {
            stateListener.onKeyboardShowed();
        }
    }

    /**
     * 滑动控件到最佳位置，以免被键盘遮挡。
     */
    private void scrollToFit() {
        // controlBottom should less than keyboardTop, otherwise control'll be covered
        int[] contentLocation = new int[2];
        // Example: content at y 0 with height 1800 and a keyboard 600 tall gives keyboardTop 1200.
        // A field whose bottom is at 1350 then scrolls the first child up by 150.
        contentLayout.getLocationInWindow(contentLocation);

        int[] editTextLocation = new int[2];
        editText.getLocationOnScreen(editTextLocation);
        editTextBottom = editTextLocation[1] + editText.getHeight();

        keyboardTop = contentLocation[1] + contentLayout.getHeight() - keyboardView.getHeight();

        if (editTextBottom > keyboardTop) {
            if (animationEnabled) {
                animateScrollTo(0, editTextBottom - keyboardTop);
            } else {
                contentLayout.getChildAt(0).scrollTo(0, editTextBottom - keyboardTop);
            }
        }
    }

    /*
     ** ## 12. dismissKeyboard
     ** 该方法用于隐藏当前正在显示的键盘
     */
    private boolean scrolled = false;
    private void dismissKeyboard() {
        // Returns early when the keyboard is already hidden. hideKeyboard and hideClickListener
        // still notify the listener in that case.
        if (keyboardContainer != null && keyboardContainer.getParent() != null) {
            if (animationEnabled) {
                // 收键盘之时，需要滑动动画
                Animation keyboardOutAnima = AnimationUtils.loadAnimation(mActivity, R.anim.keyboard_down);
                keyboardContainer.setAnimation(keyboardOutAnima);
                // Scrolls back only when scrollToFit scrolled, animating from the saved offset to
                // 0, for example 150 to 0.
                if (editTextBottom > keyboardTop) {
                    animateScrollTo(editTextBottom - keyboardTop, 0);
                }
            } else {
                if (editTextBottom > keyboardTop) {
                    contentLayout.getChildAt(0).scrollTo(0, 0);
                }
            }
            ((ViewGroup) keyboardContainer.getParent()).removeView(keyboardContainer);
            jniLib.setKeyboardState(false); // keyboard is hidden
            keyboardView.releaseKeyboard();
        }
    }

    /*
     ** ## 13. animateScrollTo
     ** 该方法用于同一页面的动画滑动
     */
    private void animateScrollTo(int fromY, int toY) {
        // This scrolls the first child of content linearly from fromY to toY over 500 ms, and it is
        // used in both directions.
        ValueAnimator animator = ValueAnimator.ofInt(fromY, toY).setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Integer val = (Integer) animation.getAnimatedValue();
                contentLayout.getChildAt(0).scrollTo(0, val);
            }
        });
        animator.start();
    }

    /*
     ** ## 14. disableSystemKeyboard
     ** 该方法用于不显示/关闭系统键盘operation
     */
    private void disableSystemKeyboard(final EditText editText) {
        // From API 11, showing the soft input on focus is turned off through reflection on
        // setShowSoftInputOnFocus. Any exception is only printed, and hideSoftInputFromWindow
        // below still runs. Older versions fall back to TYPE_NULL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // 3.0
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editText, false);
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
        InputMethodManager imm = (InputMethodManager) mActivity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any IME already open for this window, so it and the custom keyboard are not shown
        // together.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Read on each show, dismiss and scroll, so a change takes effect at the next transition.
     */
    private boolean animationEnabled = true; // animation state(default true)

    /*
     ** ## 15. setAnimationSwitch
     ** 该方法用于对外提供键盘动画开关
     */
    public void setAnimationSwitch(boolean mode) {
        animationEnabled = mode;
    }

    /*
     ** ## 16. openKeyboard
     ** 该方法用于对外提供打开键盘的方法
     */
    public void openKeyboard() {
        // showKeyboard tells the listener onKeyboardShowed when it shows the keyboard.
        showKeyboard();
    }

    /*
     ** ## 17. hideKeyboard
     ** 该方法用于对外提供隐藏键盘的方法
     */
    public void hideKeyboard() {
        dismissKeyboard();
        if (stateListener != null) {
            // Reason 4 marks a hide requested through the public API, reported even when the
            // keyboard was not shown.
            stateListener.onKeyboardHided(4, jniLib.getCipherLength());
        }
    }
}
