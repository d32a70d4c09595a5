/*
 * Shows a screenshot in a dialog where the user can draw red pen strokes or mosaic strokes over
 * it, undo the last stroke, and read back the picture with the strokes drawn in. Callers can set
 * listeners, mode, bitmap and highlighted tool before or after show. onCreate builds the views,
 * binds each button so it looks up its listener at click time, and then applies the stored mode
 * and highlight. The buttons only report clicks: the caller picks the drawing tool through setPen
 * or setMosaic, which forward to the inner EditImageView that keeps strokes in image pixel
 * coordinates.
 */
package com.jallenia.customera.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallenia.customera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 截屏编辑弹框：画笔、马赛克、撤销，返回、反馈、分享。
 * mode 1 为分享（底部显示分享按钮），mode 2 为编辑反馈（底部显示反馈按钮）
 */
public class ScreenAlertDialog extends Dialog {

    /**
     * Tool codes used both for the button highlight and by EditImageView; with TOOL_NONE the
     * canvas ignores touches.
     */
    private static final int TOOL_NONE = 0;
    private static final int TOOL_MOSAIC = 1;
    private static final int TOOL_PEN = 2;
    private static final int TOOL_SHARE = 3;

    private int mode = 1;
    /**
     * Stored so that a highlight chosen before onCreate can be applied once the views exist.
     */
    private int currentTool = TOOL_NONE;
    private Bitmap bitmap;
    private String yesText;
    private OnClickListener yesListener;
    private OnClickListener drawLineListener;
    private OnClickListener repealListener;
    private OnClickListener mosaicListener;
    private OnClickListener feedbackListener;
    private OnClickListener shareImgListener;
    private EditImageView editImageView;
    private TextView penView;
    private TextView mosaicView;
    private TextView shareView;

    public ScreenAlertDialog(@NonNull Activity activity) {
        super(activity, R.style.Theme_Dialog);
    }

    /**
     * 1 分享，2 编辑
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Does nothing until onCreate has found the share view, and onCreate calls it again, so
        // setMode may be called at any time.
        applyMode();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Before onCreate only the field is kept and onCreate hands it to the canvas; after that,
        // replacing the bitmap also clears every stroke.
        if (editImageView != null) {
            editImageView.setSource(bitmap);
        }
    }

    public void setOnYesOnclickListener(String text, OnClickListener listener) {
        this.yesText = text;
        this.yesListener = listener;
    }

    public void setOnDrawLineClickListener(OnClickListener listener) {
        this.drawLineListener = listener;
    }

    public void setOnRepealClickListener(OnClickListener listener) {
        this.repealListener = listener;
    }

    public void setOnMosaicClickListener(OnClickListener listener) {
        this.mosaicListener = listener;
    }

    public void setOnFeedbackClickListener(OnClickListener listener) {
        this.feedbackListener = listener;
    }

    public void setOnShareImgClickListener(OnClickListener listener) {
        this.shareImgListener = listener;
    }

    /**
     * 高亮所选工具：1 马赛克，2 画笔，3 分享
     */
    public void selectTool(int tool) {
        currentTool = tool;
        // Only the highlight changes here, not what a drag draws. The views are null before
        // onCreate, so the value is only stored and onCreate applies it.
        if (penView != null) {
            penView.setSelected(tool == TOOL_PEN);
            mosaicView.setSelected(tool == TOOL_MOSAIC);
            shareView.setSelected(tool == TOOL_SHARE);
        }
    }

    /**
     * 之后的涂抹为画笔
     */
    public void setPen() {
        // Ignored before onCreate, since the canvas does not exist yet.
        if (editImageView != null) {
            editImageView.setTool(TOOL_PEN);
        }
    }

    /**
     * 之后的涂抹为马赛克
     */
    public void setMosaic() {
        if (editImageView != null) {
            editImageView.setTool(TOOL_MOSAIC);
        }
    }

    /**
     * 撤销最后一笔
     */
    public void setRepeal() {
        if (editImageView != null) {
            editImageView.undo();
        }
    }

    /**
     * 原图加上所有笔迹
     */
    public Bitmap getEditedBitmap() {
        // Before onCreate there is no canvas, so the unedited bitmap is returned; after it, a new
        // full-size copy with the strokes drawn in.
        return editImageView == null ? bitmap : editImageView.getEditedBitmap();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screen_edit);
        // The canvas is built in code and fills the layout's frame.
        editImageView = new EditImageView(getContext());
        editImageView.setSource(bitmap);
        ((FrameLayout) findViewById(R.id.fly_edit_canvas)).addView(editImageView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView backView = findViewById(R.id.txt_edit_back);
        if (yesText != null) {
            backView.setText(yesText);
        }
        penView = findViewById(R.id.txt_edit_pen);
        mosaicView = findViewById(R.id.txt_edit_mosaic);
        shareView = findViewById(R.id.txt_edit_share);
        // Each lambda reads the field at click time, so a listener set after show still fires and
        // an unset one is skipped.
        bindClick(backView, () -> yesListener);
        bindClick(penView, () -> drawLineListener);
        bindClick(mosaicView, () -> mosaicListener);
        bindClick(findViewById(R.id.txt_edit_repeal), () -> repealListener);
        bindClick(findViewById(R.id.txt_edit_feedback), () -> feedbackListener);
        bindClick(shareView, () -> shareImgListener);
        // Applies any mode and highlight that were stored while the views were still missing.
        applyMode();
        selectTool(currentTool);
    }

    private void bindClick(View view, ListenerSource source) {
        view.setOnClickListener(v -> {
            OnClickListener listener = source.get();
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    private void applyMode() {
        if (shareView == null) {
            return;
        }
        shareView.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.txt_edit_feedback).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
    }

    private interface ListenerSource {
        OnClickListener get();
    }

    public interface OnClickListener {
        void onClick();
    }

    /**
     * 显示截图并记录涂抹；笔迹以图片坐标保存
     */
    private static class EditImageView extends View {

        /**
         * Strokes in drawing order, so undo pops the last one; their paths are in source pixel
         * coordinates.
         */
        private final List<Stroke> strokes = new ArrayList<>();
        /**
         * imageMatrix maps image pixels to view pixels and inverseMatrix maps touch points back.
         */
        private final Matrix imageMatrix = new Matrix();
        private final Matrix inverseMatrix = new Matrix();
        private Bitmap source;
        /**
         * Pixelated copy of the source, built on first use and cleared by setSource because it is
         * derived from the old image.
         */
        private Bitmap mosaicBitmap;
        private int tool = TOOL_NONE;
        /**
         * The stroke being dragged; null between gestures.
         */
        private Stroke currentStroke;

        EditImageView(Context context) {
            super(context);
        }

        void setSource(Bitmap source) {
            this.source = source;
            this.mosaicBitmap = null;
            // Old strokes belong to the old image's coordinates, so they are dropped.
            strokes.clear();
            invalidate();
        }

        void setTool(int tool) {
            this.tool = tool;
        }

        void undo() {
            if (!strokes.isEmpty()) {
                // A stroke still being dragged is removed too, because ACTION_DOWN adds it to the
                // list at once.
                strokes.remove(strokes.size() - 1);
                invalidate();
            }
        }

        Bitmap getEditedBitmap() {
            if (source == null) {
                return null;
            }
            // A mutable copy takes the strokes and the source stays untouched; the strokes are
            // already in image coordinates, so no matrix is needed and the output keeps full
            // resolution.
            Bitmap edited = source.copy(Bitmap.Config.ARGB_8888, true);
            drawStrokes(new Canvas(edited));
            return edited;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (source == null) {
                return;
            }
            // Recomputed on every frame so that a change of view size is followed.
            updateMatrix();
            canvas.save();
            canvas.concat(imageMatrix);
            canvas.drawBitmap(source, 0, 0, null);
            drawStrokes(canvas);
            canvas.restore();
        }

        private void updateMatrix() {
            RectF src = new RectF(0, 0, source.getWidth(), source.getHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            // Uniform scale, centred. Example: a 1080x2340 image in a 540x1000 view gets scale
            // min(0.5, 0.427) = 0.427, so it is about 461 wide with about 39 px of margin on each
            // side.
            imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            imageMatrix.invert(inverseMatrix);
        }

        private void drawStrokes(Canvas canvas) {
            for (Stroke stroke : strokes) {
                canvas.drawPath(stroke.path, stroke.tool == TOOL_MOSAIC ? getMosaicPaint() : getPenPaint());
            }
        }

        private Paint getPenPaint() {
            // The width scales with the image, at least 4 image pixels: a 1080-wide image gives
            // 10.8, which then shrinks with the view scale.
            Paint paint = newStrokePaint(Math.max(4, source.getWidth() / 100f));
            paint.setColor(Color.RED);
            return paint;
        }

        /**
         * 马赛克：把原图缩小再放大得到的色块，沿笔迹铺出
         */
        private Paint getMosaicPaint() {
            if (mosaicBitmap == null) {
                // Example: width 1080 gives blocks of 27 px, so the image is shrunk to 40 columns
                // and stretched back; filtering is off so the block edges stay hard.
                int blockSize = Math.max(1, source.getWidth() / 40);
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / blockSize),
                        Math.max(1, source.getHeight() / blockSize), false);
                mosaicBitmap = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
            }
            Paint paint = newStrokePaint(Math.max(8, source.getWidth() / 20f));
            // The shader uses the same image coordinates as the strokes, so a mosaic stroke shows
            // the pixelated version of what lies under it.
            paint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            return paint;
        }

        private static Paint newStrokePaint(float width) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            return paint;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false leaves the gesture unconsumed, so no further events of it arrive
            // here.
            if (source == null || (tool != TOOL_PEN && tool != TOOL_MOSAIC)) {
                return false;
            }
            // Refreshed so that a touch right after a resize maps with the current size.
            updateMatrix();
            float[] point = {event.getX(), event.getY()};
            // Turns the view point into a source pixel, so strokes stay correct at any display
            // scale.
            inverseMatrix.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    currentStroke = new Stroke(tool);
                    currentStroke.path.moveTo(point[0], point[1]);
                    // Added on down so the stroke is drawn while the finger moves.
                    strokes.add(currentStroke);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    if (currentStroke != null) {
                        // The lift point is appended as well, then the stroke is closed.
                        currentStroke.path.lineTo(point[0], point[1]);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        currentStroke = null;
                    }
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        }

        private static class Stroke {
            final Path path = new Path();
            final int tool;

            Stroke(int tool) {
                this.tool = tool;
            }
        }
    }
}
