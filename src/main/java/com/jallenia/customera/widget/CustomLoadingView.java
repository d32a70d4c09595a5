/*
 * Draws a rounded progress card: a background, a track, a coloured fill, an optional icon and a
 * percent label that slide right as progress grows. Progress is the int field current out of mMax
 * (100). The animate methods and setCurrent clamp a target to 0..100 and, from Android M, drive
 * current with a linear ValueAnimator that redraws on each frame; older versions jump straight
 * there through setProgress. onMeasure fixes mWidth and mHeight, which onDraw uses for every
 * position, and the colour and size setters update field and paint together and then redraw.
 */
package com.jallenia.customera.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import tech.belnevex.core.utils.MADPLogger;

/**
 * 带图标和百分比文字的进度条
 */
public class CustomLoadingView extends View {
    private static final String TAG = "CustomLoadingView";

    private Context context;//context
    private ValueAnimator animator;
    private Paint bgPaint;//绘制背景的Paint
    private Paint progressBgPaint;//进度条背景的Paint
    private Paint progressPaint;//进度条的Paint
    private Paint textPaint;//字体的Paint
    private int mWidth;//view的宽
    private int mHeight;//view的高

    private int bgColor = Color.WHITE;//背景颜色
    private int progressBgColor = Color.parseColor("#eceef4");//进度条背景颜色
    private int currentProgressColor = Color.parseColor("#5686ff");//进度条颜色
    private int textColor = Color.WHITE;//字体颜色
    private int textSize = 12;//字体大小

    private Bitmap bitmap;
    /**
     * Drawn progress, 0..100; written by animator frames, by setProgress and at the end of each
     * animate call.
     */
    private int current = 0;//当前的进度
    private int mMax = 100;//最大的进度

    public CustomLoadingView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CustomLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setStrokeWidth(1);

        progressBgPaint = new Paint();
        progressBgPaint.setColor(progressBgColor);
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setStyle(Paint.Style.FILL);
        progressBgPaint.setStrokeWidth(1);

        progressPaint = new Paint();
        progressPaint.setColor(currentProgressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(spToPx(textSize));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width follows the offered size for AT_MOST and EXACTLY and is 0 under UNSPECIFIED;
        // mWidth feeds every horizontal position in onDraw.
        if (widthModel == MeasureSpec.AT_MOST || widthModel == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }
        // Height is a fixed 85dp unless the parent gives an exact size; at density 2.0 that is
        // 170px, which leaves the track, 55dp from the top and 20dp from the bottom, 10dp tall.
        if (heightModel == MeasureSpec.AT_MOST || heightModel == MeasureSpec.UNSPECIFIED) {
            mHeight = dpToPx(85);
        } else {
            mHeight = heightSize;
        }
        setMeasuredDimension(mWidth, mHeight);

    }

    /**
     * Rounds half away from zero: 42dp at density 2.75 is 115.5, plus 0.5 gives 116; -3dp at
     * density 1.5 is -4.5, minus 0.5 gives -5.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }

    /**
     * Uses scaledDensity so text follows the user's font scale; 12sp at 3.0 gives 36.5, cast to
     * 36.
     */
    private int spToPx(int sp) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * fontScale + 0.5f);
    }

    /**
     * Rects and the icon Paint are built on each draw, and the lint rule against allocations in
     * onDraw is silenced.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //padding
        float bgCornerRadius = 4;//弧度
        float progressCornerRadius = 20;//弧度
        float bitmapLeft = 25;//bitmap左边间距
        float bitmapTop=20;
        //left、top、right、bottom
        float progressLeft = dpToPx(42);//进度条的左边间距
        float progressTop = dpToPx(55);//进度条的上边间距
        float progressRight = mWidth - dpToPx(42);//进度条距离右边间距
        float progressBottom = mHeight - dpToPx(20);//进度条距离下边间距
        float textPaddingTop=17;
        float bitmapRight=60;
        // The label baseline sits 37dp from the top, 17dp below the icon's 20dp top offset.
        float textTop = dpToPx((int) textPaddingTop) + dpToPx((int) bitmapTop);//文字基线位置
        int textPaddingLeft=41;

        //绘制背景
        int valueWidth = mWidth - dpToPx(12);//整个视图的宽度
        // The background is inset 12dp on each side and spans the full height.
        RectF rectF = new RectF(dpToPx(12), 0, valueWidth, mHeight);
        canvas.drawRoundRect(rectF, dpToPx((int) bgCornerRadius), dpToPx((int) bgCornerRadius), bgPaint);

        //绘制进度条背景
        RectF progressBg = new RectF(progressLeft, progressTop, progressRight, progressBottom);
        canvas.drawRoundRect(progressBg, dpToPx((int) progressCornerRadius), dpToPx((int) progressCornerRadius), progressBgPaint);

        //绘制进度条
        float offset = (progressRight - progressLeft) / mMax * current;
        // Fill width scales the track by current / mMax: at width 1000px and density 2.0 the track
        // runs from 84 to 916, so current 50 gives 832 / 100 * 50 = 416px.
        RectF currentRectF = new RectF(progressLeft, progressTop, progressLeft + offset, progressBottom);
        canvas.drawRoundRect(currentRectF, dpToPx((int) progressCornerRadius), dpToPx((int) progressCornerRadius), progressPaint);


        //显示bitmap
        if (bitmap != null) {
            //起始偏移量 = 图标最左边 + (图标终点位置 - 图标起点位置) / 最大进度 * 当前进度
            float bitmapWidth= (mWidth - dpToPx((int) bitmapRight))-(dpToPx((int) bitmapLeft));
            // The icon starts 25dp from the left and travels the width minus 85dp as progress goes
            // from 0 to mMax, so at 100 its left edge sits 60dp from the right.
            canvas.drawBitmap(bitmap, dpToPx((int) bitmapLeft) + bitmapWidth / mMax * current, dpToPx((int) bitmapTop), new Paint());
        }

        //显示进度
        if (current <= 99) {
            // Below 100 the label moves right with progress, shifted left by a third of its text
            // width. At 100 it is pinned at mWidth minus 42dp, the track's right end, and centred
            // there by half its width.
            String percent = current + "%";
            float length = textPaint.measureText(percent);//获取百分比文本的长度
            float textLeft = dpToPx(textPaddingLeft) - length / 3 + (float) (mWidth - dpToPx(83)) / mMax * current;
            canvas.drawText(percent, textLeft, textTop, textPaint);

        } else {
            float length = textPaint.measureText("100%");
            canvas.drawText("100%", dpToPx(textPaddingLeft) - length / 2 + mWidth - dpToPx(83), textTop, textPaint);
        }



    }

    /**
     * 从指定进度开始给进度设置一个动画
     *
     * @param fromLength 起始进度
     * @param length 目标进度
     * @param duration 动画时长
     */
    public void animateProgressFrom(int fromLength, int length, long duration) {
        MADPLogger.d("CustomLoadingView setCurrent", length + ",duration=" + duration);
        // With mMax at 100 this is just length, clamped to 0..100, so 150 becomes 100 and -5
        // becomes 0.
        int current = mMax * length / 100;
        if (current < 0) {
            //0 <= current <=100;
            current = 0;
        }
        if (current > 100) {
            //0 <= current <=100;
            current = 100;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (animator != null) {
                // Ending the previous animator first jumps it to its final value, so only one
                // animator writes current at a time.
                animator.end();
            }
            // The animation starts from fromLength as given, without clamping.
            animator = ValueAnimator.ofInt(fromLength,current);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
            // ofInt yields Integer values, hence the int cast; each frame stores the value and
            // redraws.
            animator.addUpdateListener(animation -> {
                //获取当前动画的进度值,整型,1-100之间
                this.current = (int) animation.getAnimatedValue();
                invalidate();

            });
            animator.start();
        } else {
            // Before Android M progress is set at once, with no animation.
            this.setProgress(length);
        }
        // current is set to the clamped target right after the animator starts, so getCurrent
        // returns the target at once; later animator frames overwrite it again.
        if(length<=0){
            this.current = 0;
        }else {
            this.current = Math.min(length, mMax);
        }
    }


    /**
     * 给已知进度设置一个动画
     *
     * @param length 目标进度
     * @param duration 动画时长
     */
    public void animateProgress(int length, long duration) {
        // Same as animateProgressFrom with a start of 0.
        MADPLogger.d("CustomLoadingView setCurrent", length + ",duration=" + duration);
        int current = mMax * length / 100;
        if (current < 0) {
            current = 0;
        }
        if (current > 100) {
            current = 100;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (animator != null) {
                animator.end();
            }
            animator = ValueAnimator.ofInt(0,current);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(duration);
            animator.addUpdateListener(animation -> {
                //获取当前动画的进度值,整型,1-100之间
                this.current = (int) animation.getAnimatedValue();
                invalidate();

            });
            animator.start();
        } else {
            this.setProgress(length);
        }
        if(length<=0){
            this.current = 0;
        }else {
            this.current = Math.min(length, mMax);
        }
    }

    /**
     * 以3秒动画设置进度值
     *
     * @param current 目标进度
     */
    public void setCurrent(int current) {
        // Here the parameter shadows the field, so current means the requested value until the
        // final this.current writes.
        int target = mMax * current / 100;
        if (target < 0) {
            target = 0;
        }
        if (target > 100) {
            target = 100;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (animator != null) {
                animator.end();
            }
            animator = ValueAnimator.ofInt(0,target);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(3000);
            animator.addUpdateListener(animation -> {
                //获取当前动画的进度值,整型,1-100之间
                this.current = (int) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            this.setProgress(current);
        }
        if(current<=0){
            this.current = 0;
        }else {
            this.current = Math.min(current, mMax);
        }
    }

    /**
     * Sets progress without animation and redraws; the value is clamped to 0..100.
     */
    private void setProgress(int progress) {
        current = progress * mMax / 100;
        if (current < 0) {
            current = 0;
        }
        if (current > 100) {
            current = 100;
        }
        invalidate();
    }


    public int getCurrent() {
        return current;
    }


    /**
     * 设置背景颜色
     *
     * @param bgColor
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        // Field and paint are updated together, since onDraw reads only the paint.
        bgPaint.setColor(bgColor);
        invalidate();
    }

    /**
     * 设置进度条背景颜色
     *
     * @param progressBgColor
     */
    public void setProgressBgColor(int progressBgColor) {
        this.progressBgColor = progressBgColor;
        progressBgPaint.setColor(progressBgColor);
        invalidate();
    }

    /**
     * 设置进度条颜色
     *
     * @param currentProgressColor
     */
    public void setCurrentProgressColor(int currentProgressColor) {
        this.currentProgressColor = currentProgressColor;
        progressPaint.setColor(currentProgressColor);
        invalidate();
    }

    /**
     * 设置文字颜色
     *
     * @param textColor
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * 设置文字大小
     *
     * @param textSize
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Size is kept in sp and converted through spToPx, so the font scale applies.
        textPaint.setTextSize(spToPx(textSize));
        invalidate();
    }

    /**
     * 设置进度条的icon
     *
     * @param bitmap
     */
    public void setBitmapSrc(Bitmap bitmap) {
        // The bitmap is drawn at its own pixel size; null hides the icon.
        this.bitmap = bitmap;
        invalidate();
    }
}
