/*
 * Shows a PEKeyboard whose character keys (first code 200 or more) take new codes and labels in
 * the order PEJniLib returns, repeats delete while a delete key stays held, and reports height
 * changes. initialisePeJnilib must run before setPEKeyboard for the reordering to happen; without
 * it the layout order stays. A handled long press starts a runnable that reposts itself, and touch
 * up, cancel or releaseKeyboard stops it by clearing heldDeleteKey and removing the pending post.
 */
package com.melvitix.powerenter.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melvitix.powerenter.PEJniLib;
import com.melvitix.powerenter.PEKeyboardAttribute;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 密码键盘视图：显示 PEKeyboard，按 PEJniLib 的键序排列字符键，长按删除键时连续删除，
 * 并在高度确定后通知监听。
 */
public class PEKeyboardView extends KeyboardView {

    /** Delete keys repeat at this interval while held after a long press. */
    private static final long DELETE_REPEAT_INTERVAL = 100;

    public interface deleteKeyLongTouchLister {
        void deleteLongTouchAction(Keyboard.Key key);
    }

    public interface keyboardHeightListener {
        void keyboardHeightHasChanged(int height);
    }

    private PEJniLib jniLib;
    private boolean floating;
    private deleteKeyLongTouchLister deleteLister;
    private keyboardHeightListener heightListener;
    /**
     * The delete key being held; non-null only between a handled long press and the next up,
     * cancel or releaseKeyboard, and the repeat runnable checks it each round.
     */
    private Keyboard.Key heldDeleteKey;

    private final Runnable deleteRepeat = new Runnable() {
        @Override
        public void run() {
            // Runs the action, then posts itself again 100 ms later; clearing heldDeleteKey or the
            // listener ends the chain at the next run.
            if (heldDeleteKey != null && deleteLister != null) {
                deleteLister.deleteLongTouchAction(heldDeleteKey);
                postDelayed(this, DELETE_REPEAT_INTERVAL);
            }
        }
    };

    public PEKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PEKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialisePeJnilib(String name) {
        jniLib = new PEJniLib(name);
    }

    /**
     * Shows the keyboard with its character keys (codes from 200) in the order PEJniLib gives.
     */
    public void setPEKeyboard(PEKeyboard keyboard, int keyboardType) {
        if (jniLib != null) {
            List<Keyboard.Key> characterKeys = new ArrayList<>();
            for (Keyboard.Key key : keyboard.getKeys()) {
                // Keys with no codes, or with a first code under 200, keep their code and label.
                if (key.codes != null && key.codes.length > 0 && key.codes[0] >= 200) {
                    characterKeys.add(key);
                }
            }
            int[] codes = new int[characterKeys.size()];
            Map<Integer, CharSequence> labels = new HashMap<>();
            for (int i = 0; i < codes.length; i++) {
                codes[i] = characterKeys.get(i).codes[0];
                // The map lets each key take the label that belonged to its new code; with
                // duplicate codes the last key's label wins.
                labels.put(codes[i], characterKeys.get(i).label);
            }
            int[] order = jniLib.getKeyboardSequence(codes);
            for (int i = 0; i < codes.length; i++) {
                // Keys keep their positions and swap codes and labels: for codes {200,201,202}
                // labelled a, b, c and order {202,200,201}, the first key becomes 202 labelled c.
                // A code in order that no key had gets a null label, and the keys change in place,
                // so a second call reorders the already reordered keys.
                characterKeys.get(i).codes = new int[]{order[i]};
                characterKeys.get(i).label = labels.get(order[i]);
            }
        }
        setKeyboard(keyboard);
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public void setDeleteKeyLongTouchLister(deleteKeyLongTouchLister lister) {
        this.deleteLister = lister;
    }

    public void setKeyboardHeightListener(keyboardHeightListener listener) {
        this.heightListener = listener;
    }

    /**
     * PEKeyboardAttribute.SOFT_KBD_MODE_KDOWN_CHANGE shows the pressed key in a popup; the other
     * modes show only the key itself.
     */
    public void setKeyboardMode(int mode) {
        setPreviewEnabled(mode == PEKeyboardAttribute.SOFT_KBD_MODE_KDOWN_CHANGE);
    }

    /** The key label colour (KeyboardView keeps it in a private field). */
    public void setTextColor(int color) {
        try {
            Field field = KeyboardView.class.getDeclaredField("mKeyTextColor");
            field.setAccessible(true);
            field.setInt(this, color);
            invalidateAllKeys();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops a held delete and closes any key popup; called when the keyboard is hidden. */
    public void releaseKeyboard() {
        heldDeleteKey = null;
        removeCallbacks(deleteRepeat);
        closing();
    }

    @Override
    protected boolean onLongPress(Keyboard.Key key) {
        int code = key.codes[0];
        // Codes 101, 102 and 103 get repeated delete only when a listener is set; returning true
        // keeps KeyboardView from its own long-press handling.
        if ((code == 101 || code == 102 || code == 103) && deleteLister != null) {
            heldDeleteKey = key;
            // The first delete happens at the long press itself, the following ones every 100 ms.
            deleteRepeat.run();
            return true;
        }
        return super.onLongPress(key);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (heldDeleteKey != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            heldDeleteKey = null;
            removeCallbacks(deleteRepeat);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a height change is reported; the first layout has oldh 0, so it reports any
        // non-zero height.
        if (heightListener != null && h != oldh) {
            heightListener.keyboardHeightHasChanged(h);
        }
    }
}
