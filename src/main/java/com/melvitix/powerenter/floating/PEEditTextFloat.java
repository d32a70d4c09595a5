/*
 * A text field whose password content lives in a native PEJniLib rather than in the widget.
 * initialise builds that library from a PEKeyboardAttribute and attaches a PEKbdDialogUtil, which
 * shows the custom keyboard. Every other public operation except setKeyboardStateListener first
 * checks the initialised flag, and if it is unset the operation logs and returns a sentinel value
 * or does nothing. The cursor is pinned to the end of the text, and the copy, cut and paste menus
 * are suppressed.
 */
package com.melvitix.powerenter.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.AppCompatEditText;

import com.melvitix.powerenter.PEJniLib;
import com.melvitix.powerenter.PEKeyboardAttribute;
import com.melvitix.powerenter.listener.PEKeyboardState;

public class PEEditTextFloat extends AppCompatEditText {

    /**
     * Stays null until initialise runs, which is why every call on it is guarded by the
     * initialised flag.
     */
    private PEJniLib jniLib;

    /**
     * Set to true by initialise and cleared only when the native destroy returns 0, after which
     * initialise may build a fresh library.
     */
    private boolean initialised;

    /**
     * Created in every constructor through initState, so a state listener can be registered before
     * initialise.
     */
    private PEKbdDialogUtil kbdDialogUtil;

    /**
     * Kept only so that onDestroy can log the keyboard name.
     */
    private PEKeyboardAttribute keyboardAttribute;

    private PEKeyboardState stateListener;

    public PEEditTextFloat(Context context) {
        super(context);
        initState();
    }

    public PEEditTextFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public PEEditTextFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState() {
        this.initialised = false;
        kbdDialogUtil = new PEKbdDialogUtil();
    }

    /**
     * 根据各个属性设置密码键盘
     * @param attribute 密码键盘的属性
     * @param activity 窗口句柄
     */
    public void initialise(PEKeyboardAttribute attribute, Activity activity) {
        // A repeat call logs an error and ignores the new attribute, so later changes to the
        // settings require onDestroy to succeed first.
        if (!this.initialised) {
            this.initialised = true;
            this.keyboardAttribute = attribute;
            // The library must be constructed from the name before any setter below can configure
            // it.
            jniLib = new PEJniLib(attribute.name);
            jniLib.setMaxLength(attribute.maxLength);
            jniLib.setMinLength(attribute.minLength);
            jniLib.setRegexCode(attribute.accept);
            jniLib.setEncryptType(attribute.encryptType);
            jniLib.setKeyboardSequence(attribute.kbdRandom, attribute.kbdRandomType);
            setTextColor(attribute.textColor);
            // The dialog is attached only after the native side is configured, and it receives the
            // same attribute object.
            kbdDialogUtil.attach(activity, this, attribute);
            // Edittext不弹出复制剪切等菜单
            this.setLongClickable(false);
            this.setCustomSelectionActionModeCallback(new customActionMode());
            // The insertion-handle callback setter exists only from API 23, so older devices
            // suppress only the selection menu.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.setCustomInsertionActionModeCallback(new customActionMode());
            }
        } else {
            Log.e("PEEditText", "initialise: this PEEditText has been registered and initialised failed.");
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {
            // Gaining focus moves the cursor to the end, matching onSelectionChanged, and the base
            // class is notified afterwards.
            setSelection(getText().length());
            setCursorVisible(true);
        } else {
            setCursorVisible(false);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public int cipherValidityVerify() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't get cipher valid data.");
            // -11 marks an uninitialised field, which keeps it apart from whatever codes the
            // native verify returns.
            return -11;
        }
        return jniLib.validityVerify();
    }

    public String getValue(String randomStr) {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't get cipher encryption data.");
            return "";
        }
        return jniLib.getValue(randomStr);
    }

    public void setDataDictionary(String dictionaryName) {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't set relevant data.");
            return;
        }
        jniLib.setDataDictionary(dictionaryName);
    }

    public void clear() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return;
        }
        // Both the native buffer and the visible text are emptied, so the two stay in step.
        jniLib.clearText();
        this.setText("");
    }

    public String getMd5Hash() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return  "";
        }
        return jniLib.getMd5();
    }

    public int getLength() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return  -1;
        }
        return jniLib.getCipherLength();
    }

    public int onDestroy() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute yhr destroy operation.");
            return 1;
        }
        int destroySig = jniLib.onDestroy();
        // The native code reports -3 while the keyboard is showing, and in that case the field
        // stays initialised and the call can be retried after closing.
        if (destroySig == -3) {
            Log.e("PEEditText", "Sorry, this PEEditText can't be destroyed when the keyboard is showing.");
        } else if (destroySig == 0) {
            Log.i("PEEditText", "PEEditText " + keyboardAttribute.name + " destroys successful.");
            // Only a native result of 0 resets the flag, so any other result leaves every guarded
            // method still bound to the old library.
            this.initialised = false;
        } else {
            Log.e("PEEditText", "Sorry, this PEEditText can't be destroyed, because of some errors of handle in JNI..");
        }
        return destroySig;
    }

    public void setPublicKey(String publicKey) {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return;
        }
        jniLib.setPublicKey(publicKey);
    }

    public int getCipherContentType() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return  -1;
        }
        return jniLib.getContentType();
    }

    public String getCipherContentDegree() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return  "";
        }
        return jniLib.getContentDegree();
    }

    public  void openKeyboard() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return;
        }
        kbdDialogUtil.openKeyboard();
    }

    public  void closeKeyboard() {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return;
        }
        kbdDialogUtil.hideKeyboard();
    }

    public void setKeyboardAnimationSwitch(boolean status) {
        if (!this.initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
            return;
        }
        kbdDialogUtil.setAnimationSwitch(status);
    }

    /**
     * This setter is deliberately unguarded, because kbdDialogUtil already exists from the
     * constructor.
     */
    public void setKeyboardStateListener(PEKeyboardState stateListener) {
        this.stateListener = stateListener;
        kbdDialogUtil.setPEKeyboardStateListener(this.stateListener);
    }

    /**
     * 当光标位置发生变化时，调到输入框末尾
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Any tap or drag that moves the selection is undone at once, so text can only be edited
        // at its end.
        setSelection(getText().length());
    }

    /**
     * 取消复制剪切等菜单
     */
     private class customActionMode implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false here aborts the action mode, so no copy, cut or paste menu ever
            // appears, and the other callbacks go unused.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }
}
