package com.jallenia.customera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jallenia.customera.R;
import com.megvii.idcardquality.bean.IDCardAttr;

/**
 * The frame the ID card is held in, over the camera preview in portrait: the area outside the
 * frame is dimmed, the frame's corners are drawn, a scan line runs down it while drawLine is on,
 * and a mark shows where the photo (front side) or the emblem (back side) belongs.
 */
public class IDCardGuide extends View {
    /** Width over height of an ID card (85.6 mm x 54 mm). */
    static final float CARD_RATIO = 85.6f / 54f;
    private static final long LINE_FRAME_MS = 30;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IDCardAttr.IDCardSide cardSide = IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT;
    private boolean drawLine = true;
    private float lineProgress;

    public IDCardGuide(Context context) {
        this(context, null);
    }

    public IDCardGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(getResources().getColor(R.color.idcard_cn_guide_mask_color));
        framePaint.setColor(getResources().getColor(R.color.idcard_cn_guide_frame_color));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCardSide(IDCardAttr.IDCardSide cardSide) {
        this.cardSide = cardSide;
        invalidate();
    }

    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    /**
     * Share of the view's width (landscape: height) the frame takes: 0.8 normally (scaleMode 1), 0.9 otherwise.
     */
    float frameShare(int scaleMode) {
        return scaleMode == 1 ? 0.8f : 0.9f;
    }

    /**
     * The frame in view pixels, centred, card-shaped.
     */
    public RectF getGuideRect(int scaleMode) {
        float width = getWidth() * frameShare(scaleMode);
        float height = width / CARD_RATIO;
        float left = (getWidth() - width) / 2;
        float top = (getHeight() - height) / 2;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * The frame as shares (0 to 1) of the view's width and height.
     */
    public RectF getRatioRect(int scaleMode) {
        RectF rect = getGuideRect(scaleMode);
        if (getWidth() == 0 || getHeight() == 0) {
            return new RectF();
        }
        return new RectF(rect.left / getWidth(), rect.top / getHeight(),
                rect.right / getWidth(), rect.bottom / getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGuide(canvas, getGuideRect(1));
    }

    void drawGuide(Canvas canvas, RectF frame) {
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);

        float corner = frame.width() / 8;
        Path corners = new Path();
        corners.moveTo(frame.left, frame.top + corner);
        corners.lineTo(frame.left, frame.top);
        corners.lineTo(frame.left + corner, frame.top);
        corners.moveTo(frame.right - corner, frame.top);
        corners.lineTo(frame.right, frame.top);
        corners.lineTo(frame.right, frame.top + corner);
        corners.moveTo(frame.right, frame.bottom - corner);
        corners.lineTo(frame.right, frame.bottom);
        corners.lineTo(frame.right - corner, frame.bottom);
        corners.moveTo(frame.left + corner, frame.bottom);
        corners.lineTo(frame.left, frame.bottom);
        corners.lineTo(frame.left, frame.bottom - corner);
        canvas.drawPath(corners, framePaint);

        // The photo sits in the right third of the front side; the emblem at the top left of the back.
        if (cardSide == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
            canvas.drawRect(frame.left + frame.width() * 0.65f, frame.top + frame.height() * 0.15f,
                    frame.right - frame.width() * 0.07f, frame.bottom - frame.height() * 0.25f, framePaint);
        } else {
            float radius = frame.height() * 0.15f;
            canvas.drawCircle(frame.left + frame.width() * 0.15f, frame.top + frame.height() * 0.28f, radius, framePaint);
        }

        if (drawLine) {
            float lineY = frame.top + frame.height() * lineProgress;
            canvas.drawLine(frame.left, lineY, frame.right, lineY, framePaint);
            lineProgress = lineProgress >= 1f ? 0f : lineProgress + 0.02f;
            postInvalidateDelayed(LINE_FRAME_MS);
        }
    }
}
