/*
 * Draws a thin horizontal bar split into a reached part and an unreached part, with the
 * whole-number percentage drawn between them. Both parts are scaled by progress/max. setMax and
 * setProgress check their input and redraw, and setProgress also tells the listener. The measured
 * height is the taller of the bar and the text, plus padding, and the width is whatever the parent
 * offers.
 */
package tech.belnevex.core.gray;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress bar with the percentage drawn at the head of the reached part. Each
 * setProgress reports onProgressChange(progress, max); reaching max also reports
 * onProgressFinish.
 */
public class MADPNumberProgressBar extends View {

    public interface ProgressBarListener {
        void onProgressChange(int value, int max);

        void onProgressFinish(int value);
    }

    /**
     * setMax only accepts positive values, so max stays above zero and the divisions in onDraw
     * cannot divide by zero.
     */
    private int max = 100;
    private int progress = 0;
    private ProgressBarListener listener;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;

    public MADPNumberProgressBar(Context context) {
        this(context, null);
    }

    public MADPNumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MADPNumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = dp(2);
        textOffset = dp(3);
        reachedPaint.setColor(Color.parseColor("#369dbc"));
        unreachedPaint.setColor(Color.parseColor("#e4e2e2"));
        textPaint.setColor(Color.parseColor("#369dbc"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        // A zero or negative max is ignored and the old max is kept.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /**
     * Values outside 0..max are ignored.
     */
    public void setProgress(int progress) {
        // An out-of-range value neither redraws nor notifies, so the listener sees only accepted
        // values.
        if (progress < 0 || progress > max) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChange(progress, max);
            // Called after onProgressChange and only on exactly max; setting max again reports
            // finish again.
            if (progress == max) {
                listener.onProgressFinish(progress);
            }
        }
    }

    public void setOnProgressBarListener(ProgressBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar is thinner than the text, so in practice the text height plus padding decides
        // the height.
        int height = (int) Math.max(barHeight, textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates the percentage: progress 37 of max 200 gives 3700/200 = 18,
        // so "18%".
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The bar's span leaves room for the text and an offset on each side, so at full progress
        // the text ends at the right edge. With left 0, right 300, text width 30 and an offset of
        // 3 at 50 of 100: (300-30-6)*50/100 = 132, the text starts at 135 and the unreached part
        // at 168.
        float reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / max;
        canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        // Shifting the baseline by half of (descent + ascent) centers the glyphs vertically on the
        // bar.
        canvas.drawText(text, reachedEnd + textOffset, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = reachedEnd + textWidth + textOffset * 2;
        // At full progress unreachedStart equals right, so no unreached part is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
