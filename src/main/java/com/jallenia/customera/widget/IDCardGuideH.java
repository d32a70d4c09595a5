package com.jallenia.customera.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * The landscape form of IDCardGuide: the frame is sized by the view's height.
 */
public class IDCardGuideH extends IDCardGuide {

    public IDCardGuideH(Context context) {
        this(context, null);
    }

    public IDCardGuideH(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The frame in view pixels: a share of the height (0.8 normally, 0.9 otherwise), centred,
     * card-shaped, and never wider than the view.
     */
    @Override
    public RectF getGuideRect(int scaleMode) {
        float height = getHeight() * frameShare(scaleMode);
        float width = Math.min(height * CARD_RATIO, getWidth());
        height = width / CARD_RATIO;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }
}
