/*
 * Draws a two-state switch, either a rectangle or a rounded pill, with a white thumb that moves
 * between minX and maxX. The open colour is painted over the closed colour with an alpha that
 * grows with the thumb position, so the track fades as the thumb slides. Touch drags move the
 * thumb. On release, slideTo animates it to the nearer end, or to the opposite end for a tap, and
 * the listener learns the new state when the animation ends. setOpen and setOpenNotify jump
 * without animation. initLayout, run on every measure and every setOpenNotify, rebuilds all
 * positions from the measured size and isOpen, which is also saved and restored through a Bundle.
 */
package com.jallenia.customera.component.wxswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.view.MotionEventCompat;

public class SlideSwitcher extends View {

    public static final int SHAPE_RECT = 1;//矩形
    public static final int SHAPE_ROUND = 2;//圆角
    /**
     * Gap in pixels between the track edge and the thumb on every side.
     */
    private static final int PADDING = 4;//px
    private static final int DEFAULT_OPEN_COLOR = 0xFFC80000;
    private static final int DEFAULT_CLOSE_COLOR = 0xFFD0D0D0;

    private int openColor;//开启背景颜色
    private int closeColor;//关闭背景颜色
    private Paint paint;//画笔
    private Rect bounds;//总的范围
    private RectF trackRectF;//背景范围
    private Rect thumbRect;//小方块

    private RectF thumbRectF;
    /**
     * Alpha (0–255) for the open-colour layer, kept in step with thumbX as 255 * thumbX / maxX.
     */
    private int alpha;
    private int maxX;//滑动开启的边界值
    private int minX;//滑动关闭的边界值
    /**
     * Thumb x at the start of a gesture; drag offsets are added to it, and it is updated once the
     * thumb settles.
     */
    private int startX = PADDING;//初始x位置
    private int downX;//按下位置x
    private int moveX;//移动位置x
    private int dragDistance = 0;
    private boolean isOpen;//是否开启
    private boolean slideable = true;//是否可滑动
    private int thumbX;//当前的x位置

    private int shape;//形状

    private SlideListener listener;

    public interface SlideListener{
        void onStateChanged(SlideSwitcher switcher, boolean isOpen);
    }

    public SlideSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        openColor = DEFAULT_OPEN_COLOR;
        closeColor = DEFAULT_CLOSE_COLOR;
        isOpen = false;
        shape = SHAPE_ROUND;
    }

    public SlideSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitcher(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Defaults are 280 by 140 pixels when the parent sets no exact size.
        int measuredWidth = measureDimension(280, widthMeasureSpec);
        int measuredHeight = measureDimension(140, heightMeasureSpec);
        // A pill needs width above height, e.g. a 100×120 measure becomes 240×120.
        if(shape == SHAPE_ROUND && measuredWidth < measuredHeight){
            measuredWidth = 2 * measuredHeight;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Positions are rebuilt from isOpen on every measure, so a re-layout snaps the thumb to
        // the end for its state.
        initLayout();
    }

    /**
     * 初始化区域坐标和一些位置参数
     */
    private void initLayout(){
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        trackRectF = new RectF();
        thumbRectF = new RectF();
        thumbRect = new Rect();
        bounds = new Rect(0, 0, w, h);
        minX = PADDING;
        if(shape == SHAPE_RECT) {
            maxX = w / 2;
        }else {
            // The round thumb is a square of side h − 2·PADDING. At 280×140 that gives maxX = 280
            // − 132 − 4 = 144; the rectangle shape uses half the width, 140.
            maxX = w - (h - 2*PADDING) - PADDING;
        }
        if(isOpen){
            thumbX = maxX;
            alpha = 255;
        }else{
            thumbX = PADDING;
            alpha = 0;
        }
        startX = thumbX;
    }

    private int measureDimension(int defaultSize, int measureSpec) {

        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY uses the given size, AT_MOST caps the default at it, and UNSPECIFIED uses the
        // default.
        if(specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(shape == SHAPE_RECT) {
            paint.setColor(closeColor);
            canvas.drawRect(bounds, paint);
            // The closed colour is painted in full, then the open colour is painted over it at the
            // current alpha, blending the two.
            paint.setColor(openColor);
            paint.setAlpha(alpha);
            canvas.drawRect(bounds, paint);
            // The square thumb spans half the width; at thumbX = w/2 its right edge is w −
            // PADDING.
            thumbRect.set(thumbX, PADDING, getMeasuredWidth() / 2 + thumbX - PADDING, getMeasuredHeight() - PADDING);
            paint.setColor(Color.WHITE);
            canvas.drawRect(thumbRect, paint);
        }else{
            int radius = bounds.height() / 2;
            paint.setColor(closeColor);
            trackRectF.set(bounds);
            canvas.drawRoundRect(trackRectF, radius, radius, paint);

            paint.setColor(openColor);
            paint.setAlpha(alpha);
            canvas.drawRoundRect(trackRectF, radius, radius, paint);

            // The thumb's width and height are both h − 2·PADDING, and it is drawn with the
            // track's radius, so it looks round.
            thumbRect.set(thumbX, PADDING, bounds.height() + thumbX - 2*PADDING, bounds.height() - PADDING);
            thumbRectF.set(thumbRect);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(thumbRectF, radius, radius, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!slideable){
            return super.onTouchEvent(event);
        }
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the drag distance does not depend on the
                // view's own offset.
                downX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getRawX();
                dragDistance = moveX - downX;
                // The new position is the gesture start plus the drag, clamped to [minX, maxX].
                int tempX = startX + dragDistance;
                if(tempX > maxX){
                    tempX = maxX;
                }
                if(tempX < minX){
                    tempX = minX;
                }
                if(tempX >= minX && tempX <= maxX) {
                    thumbX = tempX;
                    // E.g. thumbX 72 with maxX 144 gives alpha 127.
                    alpha = (int) (255.0f * thumbX / maxX);
                    refresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                int distance = (int) (event.getRawX() - downX);
                startX = thumbX;
                // Past the midpoint counts as open; a move under 3 px is a tap and flips that
                // choice, e.g. a closed thumb at 4 is tapped, giving false, then true, so it
                // slides open.
                boolean open = startX > maxX / 2;
                if(Math.abs(distance) < 3){
                    open = !open;
                }
                slideTo(open);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps back to the last settled state with no animation and
                // no callback.
                setOpen(isOpen);
                break;
        }
        return true;
    }

    /**
     * 刷新视图
     */
    private void refresh(){
        // invalidate is allowed only on the main thread; other threads must use postInvalidate.
        if(Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        }else {
            postInvalidate();
        }
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * 滑动至指定位置
     * @param toFinalState 是否滑到最终位置
     */
    public void slideTo(final boolean toFinalState){
        // isOpen and startX change only when the 300 ms animation ends, and the listener is called
        // then even if the state did not change.
        ValueAnimator anim = ValueAnimator.ofInt(thumbX, toFinalState ? maxX : minX);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbX = (Integer) animation.getAnimatedValue();
                // The same alpha formula as dragging keeps the fade in step with the animated
                // thumb.
                alpha = (int) (255.0f * thumbX / maxX);
                refresh();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (toFinalState) {
                    isOpen = true;
                    startX = maxX;
                } else {
                    isOpen = false;
                    startX = minX;
                }
                if (listener != null) {
                    listener.onStateChanged(SlideSwitcher.this, isOpen);
                }
            }
        });
    }

    /**
     * 设置是否开启，无动画，不回调
     * @param open to state
     */
    public void setOpen(boolean open) {
        setOpenNotify(open, false);
    }

    /**
     * 设置开启状态
     * @param open to state
     * @param notify 是否回调状态
     */
    public void setOpenNotify(boolean open, boolean notify){
        isOpen = open;
        // Positions are rebuilt from the last measured size; before the first measure they are
        // zero-based.
        initLayout();
        refresh();
        if(notify && listener != null){
            listener.onStateChanged(this, open);
        }
    }

    public void setShapeType(int type){
        // maxX is not recomputed here, only at the next measure or setOpenNotify, while onDraw
        // switches shape at once.
        shape = type;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setOpenColor(int color) {
        // Takes effect at the next draw; no redraw is requested here.
        this.openColor = color;
    }

    public void setCloseColor(int color) {
        this.closeColor = color;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if(state instanceof  Bundle){
            Bundle bundle = (Bundle) state;
            // Only isOpen is restored here; thumb position and alpha follow it the next time
            // initLayout runs.
            isOpen = bundle.getBoolean("isOpen");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent's state is nested in the bundle so onRestoreInstanceState can unwrap it
        // before passing it on.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putBoolean("isOpen", isOpen);
        return bundle;
    }
}
