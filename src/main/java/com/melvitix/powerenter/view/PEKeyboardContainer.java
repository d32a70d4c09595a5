/*
 * A LinearLayout with no behaviour of its own; its three constructors pass straight to
 * LinearLayout, so it can be built in code or inflated from XML with attributes and a style.
 */
package com.melvitix.powerenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 键盘容器，include_pekeyboardview 的根布局，停靠在内容区底部。
 */
public class PEKeyboardContainer extends LinearLayout {

    public PEKeyboardContainer(Context context) {
        super(context);
    }

    public PEKeyboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PEKeyboardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
