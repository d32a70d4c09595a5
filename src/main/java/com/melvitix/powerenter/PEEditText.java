/*
 * Turns an EditText into a masked input field: each key goes to a PEJniLib handle, and the visible
 * text only receives mask characters from PEKeyBoardUtil. initialise must run once before anything
 * else. It configures PEJniLib from the attribute, attaches the custom keyboard and shuts off the
 * selection and insertion menus. Every public method except initialise and
 * setKeyboardStateListener checks the initialised flag first. When the flag is false, the method
 * logs an error and returns a fallback (empty string, -1, -11 or 1) instead of calling the native
 * layer. onDestroy clears the flag only when the native layer returns 0.
 */
package com.melvitix.powerenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.melvitix.powerenter.listener.PEKeyboardState;

/**
 * PEEditText类帮助用户开发集成中注册键盘.
 * user要通过keyboardAttribute属性注册该控件；
 * 注册当前PEEditText控件成功后（非重复注册），user可以执行控件的其他功能；
 * 其它功能包括：
 * 1. 可以设置键盘状态监听，如setKeyboardStateListener；
 * 2. 可以显示键盘、关闭键盘、开关该控件对应的键盘动画等；
 * 3. 可以对键盘的加密数据进行操作，如getValue/getLength/clear等；
 */
public class PEEditText extends EditText {
    /**
     * 控件是否注册过以及已经初始化
     */
    private boolean initialised;

    /**
     * jnilib 实例引用。负责对该控件对应的服务安全层的调用操作
     */
    private PEJniLib jniLib;

    /**
     * 键盘工具类，对键盘的操作都通过该实例提供的方法进行。
     */
    private PEKeyBoardUtil keyBoardUtil;

    /**
     * user注册该控件的属性参数从这里传递进来
     */
    private PEKeyboardAttribute keyboardAttribute;

    /**
     * user设定的回调函数设置在此实例中
     */
    private PEKeyboardState keyboardStateListener;

    private int maxLength;
    private int minLength;

    /**
     * All three constructors end in initDefaults, so the flag starts false and keyBoardUtil exists
     * before initialise or setKeyboardStateListener is called.
     */
    public PEEditText(final Context context) {
        super(context);
        initDefaults();
    }

    public PEEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    public PEEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults();
    }

    /**
     * keyBoardUtil is created here rather than in initialise so a state listener can be handed to
     * it before the view is registered.
     */
    private void initDefaults() {
        initialised = false;
        maxLength = 12;
        minLength = 6;
        keyBoardUtil = new PEKeyBoardUtil();
    }

    /**
     * 该控件注册服务安全层；
     *
     * @param keyboardAttribute user设定的参数
     * @param activity          user activity
     */
    public void initialise(final PEKeyboardAttribute keyboardAttribute, final Activity activity) {
        // The flag is set at the start of the first call. Any later call takes the else branch and
        // keeps the first attribute and PEJniLib, until onDestroy returns 0 and clears the flag.
        if (!initialised) {
            initialised = true;
            this.keyboardAttribute = keyboardAttribute;
            // The native handle is keyed by keyboardAttribute.name. attach in PEKeyBoardUtil
            // builds its own PEJniLib from the same name.
            jniLib = new PEJniLib(keyboardAttribute.name);
            // Length limits, the accept rule, the encryption type and the key-order randomisation
            // are all passed on before attach, so they are in place before the keyboard can send
            // its first key.
            jniLib.setMaxLength(keyboardAttribute.maxLength);
            jniLib.setMinLength(keyboardAttribute.minLength);
            jniLib.setRegexCode(keyboardAttribute.accept);
            jniLib.setEncryptType(keyboardAttribute.encryptType);
            jniLib.setKeyboardSequence(keyboardAttribute.kbdRandom, keyboardAttribute.kbdRandomType);
            setTextColor(keyboardAttribute.textColor);
            // create keyboard and bind keyboard listeners
            keyBoardUtil.attach(activity, this, keyboardAttribute);
            // With long press off and both action-mode callbacks refusing to start, no cut, copy,
            // paste or select menu can act on the mask text.
            setLongClickable(false);
            // disable edit selection menu
            setCustomSelectionActionModeCallback(new customActionMode());
            // setCustomInsertionActionModeCallback exists only from API 23, so older devices get
            // just the selection callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // for Android M disable edit insertion menu
                setCustomInsertionActionModeCallback(new customActionMode());
            }
        } else {
            // Here is a sanity check.
            Log.e("PEEditText", "initialise: this PEEditText has been registered and initialised failed.");
        }
    }

    /**
     * Returning false from onCreateActionMode cancels the action mode, which is what keeps both
     * menus from appearing.
     */
    private class customActionMode implements ActionMode.Callback {
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(final ActionMode mode) {
        }
    }

    /**
     * Putting the cursor at the end matches the keyboard code, which appends and deletes mask
     * characters only at the end of the text.
     */
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // 获得焦点时光标移到末尾并显示，失去焦点时隐藏光标
        if (focused) {
            setSelection(getText().length());
            setCursorVisible(true);
        } else {
            setCursorVisible(false);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * 该方法检查控件输入数据完整性
     *
     * @return the native verification result;
     * -11：this PEEditText isn't initialised yet and can't get cipher valid data.
     */
    public int cipherValidityVerify() {
        int r = 0;
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't get cipher valid data.");
            // -11 is this class's own not-initialised code; any other value is whatever
            // validityVerify returns.
            r = -11;
        } else {
            r = jniLib.validityVerify();
        }
        return r;
    }

    /**
     * 传入数据串，输出加密后的数据串
     *
     * @param jsonString the data passed to the native layer.
     * @return the cipher data or empty string
     */
    public String getValue(final String jsonString) {
        String r = "";
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't get cipher encryption data.");
        } else {
            // jsonString is forwarded unchanged; the not-initialised case returns the empty string
            // set above.
            r = jniLib.getValue(jsonString);
        }
        return r;
    }

    /**
     * 设置数据字典
     *
     * @param dataString 传给服务安全层的数据串
     */
    public void setDataDictionary(final String dataString) {
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't set relevant data.");
        } else {
            jniLib.setDataDictionary(dataString);
        }
    }

    /**
     * 清空当前PEEditText下的所有数据
     */
    public void clear() {
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            // Both the native data and the visible mask characters are cleared, so the two stay in
            // step.
            jniLib.clearText();
            setText("");
        }
    }

    /**
     * 该方法用于取得密文的MD5数据（字符串）
     *
     * @return 密文数据的MD5或缺省值
     */
    public String getMd5Hash() {
        String r = "";
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            r = jniLib.getMd5();
        }
        return r;
    }

    /**
     * 该方法返回密文数据的输入长度
     *
     * @return the length of cipher data, or -1 if not initialised
     */
    public int getLength() {
        // -1 marks not initialised; otherwise this is the same native length the keyboard code
        // reports to the state listener.
        int r = -1;
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            r = jniLib.getCipherLength();
        }
        return r;
    }

    /**
     * 该方法需要放在目标activity的onDestroy()方法中，用于释放instance相关资源
     *
     * @return 0  : successfully destroyed;
     * 1  : the PEEditText isn't initialised;
     * -3 : keyboard panel is showing and can't be destroyed;
     * others : native errors.
     */
    public int onDestroy() {
        // r starts at 1 so the not-initialised path returns 1. On -3 the flag stays set, so the
        // caller can hide the keyboard and call again. Only 0 clears initialised, after which
        // initialise can register the view again.
        int r = 1;
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute yhr destroy operation.");
        } else {
            r = jniLib.onDestroy();
            if (r == -3) {
                Log.e("PEEditText", "Sorry, this PEEditText can't be destroyed when the keyboard is showing.");
            } else if (r == 0) {
                Log.i("PEEditText", "PEEditText " + keyboardAttribute.name + " destroys successful.");
                initialised = false;
            } else {
                Log.e("PEEditText", "Sorry, this PEEditText can't be destroyed, because of some errors of handle in JNI..");
            }
        }
        return r;
    }

    /**
     * 设置加密所用的公钥
     *
     * @param publicKey : public key passed to the native layer.
     */
    public void setPublicKey(final String publicKey) {
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            jniLib.setPublicKey(publicKey);
        }
    }

    /**
     * 该方法用于判断密文数据的输入类型
     *
     * @return the native content type, or -1 if not initialised
     */
    public int getCipherContentType() {
        int r = -1;
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            r = jniLib.getContentType();
        }
        return r;
    }

    /**
     * 该方法用于判断密文数据的输入数据的强度
     *
     * @return the native content degree, or an empty string if not initialised
     */
    public String getCipherContentDegree() {
        String r = "";
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            r = jniLib.getContentDegree();
        }
        return r;
    }

    /**
     * 开启键盘
     */
    public void openKeyboard() {
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            keyBoardUtil.openKeyboard();
        }
    }

    /**
     * 关闭键盘
     */
    public void closeKeyboard() {
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            keyBoardUtil.hideKeyboard();
        }
    }

    /**
     * 开启和关闭控件对应键盘的滑动显示和隐藏
     *
     * @param mode true to turn on; false for turn off(the animation of keyboard).
     */
    public void setKeyboardAnimationSwitch(final boolean mode) {
        if (!initialised) {
            Log.e("PEEditText", "Sorry, this PEEditText isn't initialised yet and can't execute this operation.");
        } else {
            keyBoardUtil.setAnimationSwitch(mode);
        }
    }

    /**
     * 设置user实例化的控件键盘相关状态监听。
     *
     * @param listener : user 实例化监听的instance。
     */
    public void setKeyboardStateListener(final PEKeyboardState listener) {
        // Not guarded by initialised, because keyBoardUtil exists from construction. The listener
        // may be set before or after initialise and is passed straight through.
        this.keyboardStateListener = listener;
        keyBoardUtil.setPeKeyboardStateListener(keyboardStateListener);
    }

    /**
     * super runs first, then the selection is forced to the end. Any tap or drag that moves the
     * cursor is undone, so the mask text can only grow or shrink at its end.
     */
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        /*
         * 该方法用于保证密文区域数据的有效性，在选择起始位置变化时，
         * 对末尾位置进行设定。
         */
        super.onSelectionChanged(selStart, selEnd);
        setSelection(getText().length());
    }

}
