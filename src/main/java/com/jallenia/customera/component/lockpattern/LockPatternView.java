/*
 * A 3×3 pattern-lock view in which touches select grid cells into an ordered list, and onDraw
 * renders connecting lines, direction arrows and dots from each cell's status. A drag runs
 * onTouchDown, then onTouchMove, then onTouchUp. onTouchDown clears the previous selection and
 * notifies onPatternStart. onTouchMove adds each newly hit cell and tracks the finger for a
 * trailing line. onTouchUp hands the list to onPatternDetected. setPattern resets (DEFAULT) or
 * recolours (ERROR) the whole selection, and onMeasure recomputes all geometry from the smaller
 * measured side.
 */
package com.jallenia.customera.component.lockpattern;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {
	// 二维数组 ： 九个点
	private Cell[][] cells = new Cell[3][3];

	// 存储选中的点
	private List<Cell> pattern = new ArrayList<Cell>();

	/**
	 * 图案显示模式
	 */
	public static enum DisplayMode {

		/**
		 * User is not having anything. Initial/Reset state
		 * 初始或重置状态
		 */
		DEFAULT,

		/**
		 * Input in progress
		 * 默认已选中点状态
		 */
		NORMAL,

		/**
		 * Input wrong
		 * 错误状态
		 */
		ERROR
	}

	private int dotRadius;// 圆点半径
	private int ringRadius;// 圆环半径
	/**
	 * Both hold the smaller measured side after onMeasure and are 0 before it.
	 */
	private int width;
	private int height;
	/**
	 * Margin in pixels on each side of the grid, subtracted twice in calculateCellMetrics and
	 * added to every cell coordinate.
	 */
	private int offset = 10;

	/**
	 * Last finger position from a move event, used only for the trailing line from the last
	 * selected cell.
	 */
	private float touchX = 0;
	private float touchY = 0;
	private Paint defaultPaint;
	private Paint selectPaint;
	private Paint ringPaint;
	private Paint linePaint;
	private Paint errorPaint;
	private Path linePath;
	private Matrix rotateMatrix;
	private float ratio = 0.25f;// 圆环大小比率

	private int defaultColor = Color.parseColor("#AFC5FF");
	private int ringColor = Color.parseColor("#AFC5FF");
	private int selectColor = Color.parseColor("#376EFE");
	private int lineColor = Color.parseColor("#AFC5FF");
	private int errorColor = Color.parseColor("#F3323B");

	private int cellWidth;// 小方格宽度
	private int cellHeight;// 小方格高度

	/**
	 * Set on move and cleared on down and up; together with !isPatternComplete it gates the
	 * trailing line.
	 */
	private boolean isDrawingLine = false;
	private boolean isCellChecked = false;// 是否处于触摸中
	private boolean isPatternComplete = true;//目前的密码图案是否完全
	private boolean inStealthMode = false;// 是否忽略触摸事件
	private boolean inStealthWithEventMode = false;// 是否显示密码图案绘制最终结果
	private boolean tactileFeedbackEnabled;
	private boolean isShowTriangle = true;// 是否显示三角箭头
	private OnPatternListener onPatternListener;
	/**
	 * Milliseconds before clearPatternRunnable resets the view; clearPatternDelayed keeps this
	 * value when given a negative delay.
	 */
	private long clearPatternDelay = 600;
	/**
	 * calculateCellMetrics reassigns this on every measure, so a value from setLineWidth holds
	 * only until the next measure pass.
	 */
	private float lineWidth = 10;

	/**
	 * Posted by clearPatternDelayed to return to DEFAULT; cancelClearPattern, clearPattern and
	 * reset remove it.
	 */
	private Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			setPattern(DisplayMode.DEFAULT);
		}
	};

	/**
	 * Height factor of an equilateral triangle, used by drawRotatedArrow to place the triangle's
	 * base.
	 */
	private final double cos30 = Math.cos(Math.toRadians(30));

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// At construction width is still 0, so these metrics and cell positions are placeholders
		// until onMeasure. initCells must follow calculateCellMetrics because it reads cellWidth
		// and ringRadius.
		calculateCellMetrics();
		initCells();
		initPaints();
		initPath();
		initMatrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInStealthMode()) {
			/* 绘制选中的点之间的连线 */
			drawPattern(canvas);
		} else if (isInStealthWithEventMode()) {
			// Empties the selection on every draw so only default dots appear; refreshPatternView
			// skips invalidation in this mode, so this call does not trigger another draw.
			setPattern(DisplayMode.DEFAULT);
			drawPattern(canvas);
		} else {
			drawPattern(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Forcing a square area keeps the grid evenly spaced, and cellHeight then equals
		// cellWidth.
		width = height = Math.min(width, height);
		calculateCellMetrics();
		// Cells are moved in place rather than rebuilt, so a selection held in pattern survives a
		// re-measure.
		updateCellPositions();
		invalidate();
	}

	private void drawPattern(Canvas canvas) {
		// 绘制连接线
		if (pattern.size() > 0) {
			Cell firstCell = pattern.get(0);
			for (int i = 1; i < pattern.size(); i++) {
				Cell nextCell = pattern.get(i);
				if (nextCell.getStatus() == Cell.STATUS_SELECTED) {
					drawConnectedLine(firstCell, nextCell, canvas, linePaint);
					if (isShowTriangle) {
						drawArrowTriangle(firstCell, nextCell, canvas, selectPaint);
					}
				} else if (nextCell.getStatus() == Cell.STATUS_ERROR) {
					drawConnectedLine(firstCell, nextCell, canvas, errorPaint);
					if (isShowTriangle) {
						drawArrowTriangle(firstCell, nextCell, canvas, errorPaint);
					}
				}
				firstCell = nextCell;
			}
			// After the loop firstCell is the last selected cell, and the trailing line starts
			// there only while a drag is moving.
			if (isDrawingLine && !isPatternComplete) {
				drawLineToTouch(firstCell, canvas, linePaint);
			}
		}

		// 绘制9个点
		for (Cell[] cellArray : cells) {
			for (Cell cell : cellArray) {
				if (cell.getStatus() == Cell.STATUS_SELECTED) {
					canvas.drawCircle(cell.getX(), cell.getY(), ringRadius, ringPaint);
					canvas.drawCircle(cell.getX(), cell.getY(), dotRadius, selectPaint);
				} else if (cell.getStatus() == Cell.STATUS_DEFAULT) {
					canvas.drawCircle(cell.getX(), cell.getY(), dotRadius, defaultPaint);
				} else if (cell.getStatus() == Cell.STATUS_ERROR) {
					// errorPaint is shared, so its style is switched to STROKE for the ring and
					// restored to FILL, which drawArrowTriangle needs to fill its path.
					errorPaint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(cell.getX(), cell.getY(), ringRadius, errorPaint);
					errorPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cell.getX(), cell.getY(), dotRadius, errorPaint);
				}
			}
		}
	}

	/**
	 * 计算小方格尺寸信息
	 */
	private void calculateCellMetrics() {
		// With width 920: ringRadius = 900/9 = 100, dotRadius = (int)(100 × 0.25) / 3 = 8,
		// cellWidth = 300, and lineWidth = 32/3 ≈ 10.67. The divisions before the ratio are
		// integer divisions.
		dotRadius = (int) ((width - offset * 2) / 9 * ratio) / 3;
		ringRadius = (width - offset * 2) / 9;
		cellWidth = (width - offset * 2) / 3;
		cellHeight = (height - offset * 2) / 3;
		lineWidth = 4 * dotRadius / 3.0f;
	}

	/**
	 * 创建输入密码的二维数组点集合
	 */
	private void initCells() {
		// Spacing chosen so the outer rings end at the margins. With width 920, w = 300 + 150 -
		// 100 = 350, centres fall at 110, 460 and 810, and the last ring reaches 910 = 920 -
		// offset.
		int w = cellWidth + (cellWidth / 2) - ringRadius;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cells[i][j] = new Cell(w * j + ringRadius + offset, w * i + ringRadius + offset, i, j, i * 3 + j + 1);
			}
		}
	}

	private void updateCellPositions() {
		// Must use the same formula as initCells so that re-measured positions match the initial
		// layout.
		int w = cellWidth + (cellWidth / 2) - ringRadius;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				cells[i][j].setX(w * j + ringRadius + offset);
				cells[i][j].setY(w * i + ringRadius + offset);
			}
		}
	}

	private void initPaints() {
		//圆点
		defaultPaint = new Paint();
		defaultPaint.setColor(defaultColor);
		defaultPaint.setStrokeWidth(2);
		defaultPaint.setStyle(Paint.Style.FILL);
		defaultPaint.setAntiAlias(true);
		defaultPaint.setDither(true);

		// 对应绘制大圆的Option ：中间实心的圆
		selectPaint = new Paint();
		selectPaint.setColor(selectColor);
		selectPaint.setStrokeWidth(5);
		selectPaint.setAntiAlias(true);
		selectPaint.setDither(true);

		//圆环
		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(5);
		ringPaint.setAntiAlias(true);
		ringPaint.setDither(true);

		// 连线
		linePaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setAntiAlias(true);
		linePaint.setDither(true);

		//错误状态下颜色
		errorPaint = new Paint();
		errorPaint.setColor(errorColor);
		errorPaint.setStrokeWidth(5);
		errorPaint.setAntiAlias(true);
		errorPaint.setDither(true);
	}

	private void initPath() {
		linePath = new Path();
	}

	private void initMatrix() {
		rotateMatrix = new Matrix();
	}

	/**
	 * 画简单的线条
	 */
	private void drawLine(Cell a, Cell b, Canvas canvas, Paint paint) {
		// Sets the width on the shared paint without restoring it, so later strokes with the same
		// paint, such as the error ring, also use lineWidth.
		paint.setStrokeWidth(lineWidth);
		canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
	}

	/**
	 * 两个点连线，过滤跳过点
	 */
	private void drawConnectedLine(Cell a, Cell b, Canvas canvas, Paint paint) {
		final Cell between = getCellBetween(a, b);
		// A line passing over a selected middle cell is drawn as two segments through it; a
		// crossed cell that is not selected gets one straight line.
		if (between != null && pattern.contains(between)) { // 跳过的点已选中，经由该点分两段连线
			drawLine(between, a, canvas, paint);
			drawLine(between, b, canvas, paint);
		} else { // 直接连线
			drawLine(a, b, canvas, paint);
		}

	}

	/**
	 * 画线，去掉多余的线条部分
	 */
	private void drawShortLine(Cell a, Cell b, Canvas canvas, Paint paint) {
		// Draws only the part between the two rings: for centres 350 apart with ringRadius 100,
		// the line runs from 100 to 250 along the segment, and the paint's width is restored
		// afterwards.
		float strokeWidth = paint.getStrokeWidth();
		paint.setStrokeWidth(lineWidth);
		float distance = LockPatternUtil.distance(a.getX(), a.getY(), b.getX(), b.getY());
		canvas.drawLine(ringRadius / distance * (b.getX() - a.getX()) + a.getX(),
				ringRadius / distance * (b.getY() - a.getY()) + a.getY(),
				(distance - ringRadius) / distance * (b.getX() - a.getX()) + a.getX(),
				(distance - ringRadius) / distance * (b.getY() - a.getY()) + a.getY(),
				paint);
		paint.setStrokeWidth(strokeWidth);
	}
	/**
	 * 获取当前无序密码图案跳过的点
	 */
	private Cell getCellBetween(Cell a, Cell b) {
		// Returns the middle cell only when a and b are two apart along a row, a column or a full
		// diagonal. For example, (0,2)→(0,0) gives (0,1) and (2,0)→(0,2) gives (1,1), while
		// (0,0)→(1,2) gives null.
		if (a.getRow() == b.getRow())
			if (Math.abs(b.getColumn() - a.getColumn()) > 1)
				return cells[a.getRow()][1];
			else
				return null;
		else if (a.getColumn() == b.getColumn())
			if (Math.abs(b.getRow() - a.getRow()) > 1)
				return cells[1][a.getColumn()];
			else
				return null;
		else if (Math.abs(b.getColumn() - a.getColumn()) > 1 && Math.abs(b.getRow() - a.getRow()) > 1)
			return cells[1][1];
		return null;
	}
	/**
	 * 画点到手指滑动位置的线条,去掉多余的线条部分
	 */
	private void drawLineToTouch(Cell a, Canvas canvas, Paint paint) {
		float distance = LockPatternUtil.distance(a.getX(), a.getY(), touchX, touchY);
		// The line starts on a's ring, pointing toward the finger; inside the ring nothing is
		// drawn, which also avoids dividing by a zero distance.
		if (distance > ringRadius) { // 在大圆外才画线条
			float strokeWidth = paint.getStrokeWidth();
			paint.setStrokeWidth(lineWidth);
			canvas.drawLine(ringRadius / distance * (touchX - a.getX()) + a.getX(),
					ringRadius / distance * (touchY - a.getY()) + a.getY(),
					touchX,
					touchY,
					paint);
			paint.setStrokeWidth(strokeWidth);
		}
	}

	/**
	 * 画箭头三角
	 */
	private void drawArrowTriangle(Cell a, Cell b, Canvas canvas, Paint paint) {
		float distance = LockPatternUtil.distance(a.getX(), a.getY(), b.getX(), b.getY());
		// The centre is the arrow tip, placed ringRadius + dotRadius along the segment from a,
		// just beyond a's ring.
		float centerX = (ringRadius + dotRadius) / distance * (b.getX() - a.getX()) + a.getX();
		float centerY = (ringRadius + dotRadius) / distance * (b.getY() - a.getY()) + a.getY();
		float a1x = 0;
		float a1y = 0;
		float a2x = 0;
		float a2y = 0;
		float angle = 30 + 7.5f;
		// b相对于a有可能在四个象限
		float angleX = LockPatternUtil.computeAngleX(a.getX(), a.getY(), b.getX(), b.getY(), distance);
		float angleY = LockPatternUtil.computeAngleY(a.getX(), a.getY(), b.getX(), b.getY(), distance);

		// 与第一象限重合
		if (angleX >= 0 && angleX <= 90 && angleY >= 0 && angleY <= 90) {
			a1x = centerX - (float) (dotRadius * Math.cos(Math.toRadians(angleX - angle)));
			a1y = centerY - (float) (dotRadius * Math.sin(Math.toRadians(angleX - angle)));
			a2x = centerX - (float) (dotRadius * Math.sin(Math.toRadians(angleY - angle)));
			a2y = centerY - (float) (dotRadius * Math.cos(Math.toRadians(angleY - angle)));
		}
		// 与第二象限重合
		else if (angleX >= 0 && angleX <= 90 && angleY > 90 && angleY <= 180) {
			a1x = centerX - (float) (dotRadius * Math.cos(Math.toRadians(angleX + angle)));
			a1y = centerY + (float) (dotRadius * Math.sin(Math.toRadians(angleX + angle)));
			a2x = centerX - (float) (dotRadius * Math.sin(Math.toRadians(180 - angleY + angle)));
			a2y = centerY + (float) (dotRadius * Math.cos(Math.toRadians(180 - angleY + angle)));
		}
		// 与第三象限重合
		else if (angleX > 90 && angleX <= 180 && angleY >= 90 && angleY < 180) {
			a1x = centerX + (float) (dotRadius * Math.cos(Math.toRadians(180 - angleX - angle)));
			a1y = centerY + (float) (dotRadius * Math.sin(Math.toRadians(180 - angleX - angle)));
			a2x = centerX + (float) (dotRadius * Math.sin(Math.toRadians(180 - angleY - angle)));
			a2y = centerY + (float) (dotRadius * Math.cos(Math.toRadians(180 - angleY - angle)));
		}
		// 与第四象限重合
		else {
			a1x = centerX + (float) (dotRadius * Math.cos(Math.toRadians(180 - angleX + angle)));
			a1y = centerY - (float) (dotRadius * Math.sin(Math.toRadians(180 - angleX + angle)));
			a2x = centerX + (float) (dotRadius * Math.sin(Math.toRadians(angleY + angle)));
			a2y = centerY - (float) (dotRadius * Math.cos(Math.toRadians(angleY + angle)));
		}
		// linePath is shared with drawRotatedArrow, so it is reset before each triangle.
		linePath.reset();
		linePath.moveTo(centerX, centerY);
		linePath.lineTo(a1x, a1y);// 画直线
		linePath.lineTo(a2x, a2y);
		linePath.close();
		canvas.drawPath(linePath, paint);
	}

	/**
	 * 画旋转后的箭头三角
	 */
	private void drawRotatedArrow(Cell a, Cell b, Canvas canvas, Paint paint) {
		// Builds an upward triangle on a's centre, with the tip dotRadius above it, then rotates
		// it about that centre toward b with rotateMatrix. For b to the right, angleY 90 gives a
		// 90° clockwise turn.
		float distance = LockPatternUtil.distance(a.getX(), a.getY(), b.getX(), b.getY());
		float x = a.getX();
		float y = a.getY() - dotRadius;
		float a1x = a.getX() - dotRadius / 2;
		float a1y = (float) (dotRadius * cos30) + y;
		float a2x = a.getX() + dotRadius / 2;
		float a2y = (float) (dotRadius * cos30) + y;

		// b相对于a有可能在四个象限
		float angleX = LockPatternUtil.computeAngleX(a.getX(), a.getY(), b.getX(), b.getY(), distance);
		float angleY = LockPatternUtil.computeAngleY(a.getX(), a.getY(), b.getX(), b.getY(), distance);
		linePath.reset();
		linePath.moveTo(x, y);
		linePath.lineTo(a1x, a1y);// 画直线
		linePath.lineTo(a2x, a2y);
		linePath.close();
		if (angleX >= 0 && angleX <= 90) {
			rotateMatrix.setRotate(180 - angleY, a.getX(), a.getY());
		} else {
			rotateMatrix.setRotate(angleY - 180, a.getX(), a.getY());
		}
		linePath.transform(rotateMatrix);
		canvas.drawPath(linePath, paint);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In stealth mode every event is consumed and ignored, so nothing can be selected.
		if (isInStealthMode()) {
			return true;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				onTouchUp();
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture clears the selection and touch flags without notifying the
				// listener.
				clearPattern();
				reset();
				break;
			default:
				break;
		}
		return true;
	}

	private void onTouchDown(float x, float y) {
		isDrawingLine = false;
		isCellChecked = true;
		isPatternComplete = false;
		// The previous selection is discarded before the listener is told a new pattern started
		// and before the first cell is hit-tested.
		setPattern(DisplayMode.DEFAULT);
		if (onPatternListener != null) {
			onPatternListener.onPatternStart();
		}
		Cell cell = getCellAt(x, y);
		if (cell != null) {
			selectCell(cell);
		}
	}

	private void onTouchMove(float x, float y) {
		isDrawingLine = true;
		touchX = x;
		touchY = y;
		Cell cell = getCellAt(x, y);
		if (cell != null) {
			selectCell(cell);
		}
		// NORMAL changes no statuses here; it only requests a redraw so the trailing line follows
		// the finger even when no new cell is hit.
		setPattern(DisplayMode.NORMAL);
	}

	private void onTouchUp() {
		isDrawingLine = false;
		isPatternComplete = true;
		isCellChecked = false;
		setPattern(DisplayMode.NORMAL);
		// The listener receives the view's own list, not a copy, and a gesture lifted without
		// hitting any cell is not reported.
		if (onPatternListener != null && !pattern.isEmpty()) {
			onPatternListener.onPatternDetected(pattern);
		}
	}

	/**
	 * 判断触摸点返回哪个方格
	 */
	private Cell getCellAt(float x, float y) {
		for (Cell[] cellArray : cells) {
			for (Cell cell : cellArray) {
				// The hit circle has a fixed 80 px radius centred ringRadius/4 right of and below
				// each cell centre (25 px when ringRadius is 100); where circles overlap, the
				// first cell in row order wins.
				if (LockPatternUtil.isPointInCircle(cell.x, cell.y, 80, x, y, ringRadius / 4)) {
					return cell;
				}
			}
		}
		return null;
	}

	/**
	 * 将方格设置为选中
	 */
	private void selectCell(Cell cell) {
			// A cell crossed again is neither re-added nor given repeated haptic feedback.
			if (!pattern.contains(cell)) {
				cell.setStatus(Cell.STATUS_SELECTED);
				performTactileFeedback();
				pattern.add(cell);
			}
		setPattern(DisplayMode.NORMAL);
	}

	private void performTactileFeedback() {
		if (tactileFeedbackEnabled) {
			// Both flags make the feedback play regardless of the view's and the system's haptic
			// settings once tactileFeedbackEnabled is set.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	public List<Cell> parsePattern(String pattern) {
		// Takes comma-separated indices: "1,5,9" selects cells[0][0], cells[1][1] and cells[2][2]
		// in that order, appending to the current selection. Non-numbers, spaces, and values
		// outside 1–9 throw.
		String[] patterns = pattern.split(",");
		for (String p : patterns) {
			int i = Integer.valueOf(p);
			if (i <= 3) {
				selectCell(cells[0][i - 1]);
			} else if (i <= 6) {
				selectCell(cells[1][i - 4]);
			} else {
				selectCell(cells[2][i - 7]);
			}
		}
		return this.pattern;
	}

	/**
	 * 显示默认选中的图案，格式同parsePattern
	 */
	public void setDefaultPattern(String pattern) {
		// Clearing first makes the given pattern replace, rather than extend, the current
		// selection.
		clearPattern();
		parsePattern(pattern);
	}

	/**
	 * 删除路径
	 */
	public void clearPattern() {
		cancelClearPattern();
		setPattern(DisplayMode.DEFAULT);
	}

	/**
	 * 重置为未触摸的初始状态. The cells shown stay, so a pattern set by setDefaultPattern before
	 * the reset is still drawn.
	 */
	public void reset() {
		cancelClearPattern();
		isDrawingLine = false;
		isCellChecked = false;
		isPatternComplete = true;
		invalidateView();
	}

	/**
	 * DEFAULT resets each cell's status before emptying the list, because these Cell objects are
	 * the grid's own and would otherwise keep drawing as selected. NORMAL only refreshes, since
	 * selectCell sets SELECTED.
	 */
	public void setPattern(DisplayMode displayMode) {

		switch (displayMode) {
			case DEFAULT:
				for (Cell cell : pattern) {
					cell.setStatus(Cell.STATUS_DEFAULT);
				}
				pattern.clear();
				break;
			case ERROR:
				for (Cell cell : pattern) {
					cell.setStatus(Cell.STATUS_ERROR);
				}
				break;
			default:
				break;
		}
		refreshPatternView();
	}

	/**
	 * 刷新视图
	 */
	private void refreshPatternView() {
		// In stealth-with-event mode state changes do not invalidate here, which onDraw relies on
		// when it clears the pattern.
		if (!inStealthWithEventMode) {
			invalidateView();
		}
	}

	public void cancelClearPattern() {
		removeCallbacks(clearPatternRunnable);
	}

	public void clearPatternDelayed(long delay) {
		// Any pending clear is removed first so that only one is queued; the delay defaults to 600
		// ms.
		if (delay >= 0) {
			clearPatternDelay = delay;
		}
		removeCallbacks(clearPatternRunnable);
		postDelayed(clearPatternRunnable, clearPatternDelay);
	}

	public boolean isInStealthWithEventMode() {
		return inStealthWithEventMode;
	}

	/**
	 * 设置无序密码图案是否在刷新视图时显示绘制结果，false表示显示绘制结果，true表示不显示绘制结果
	 * 
	 * @param inStealthWithEventMode
	 */
	public void setInStealthWithEventMode(boolean inStealthWithEventMode) {
		this.inStealthWithEventMode = inStealthWithEventMode;
	}

	public boolean isInStealthMode() {
		return inStealthMode;
	}

	/**
	 * 设置是否忽略触摸事件，true表示不响应触摸
	 * 
	 * @param inStealthMode
	 */
	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
	}

	public boolean isTactileFeedbackEnabled() {
		return tactileFeedbackEnabled;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		this.tactileFeedbackEnabled = tactileFeedbackEnabled;
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		this.onPatternListener = onPatternListener;
	}

	public void invalidateView() {
		// invalidate must run on the UI thread, so calls from other threads go through
		// postInvalidate.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	public void setShowtriangle(boolean isShowTriangle) {
		this.isShowTriangle = isShowTriangle;
	}

	public void setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		// Takes effect on the next redraw; no invalidation is requested here.
		defaultPaint.setColor(defaultColor);
	}

	public void setSelectColor(int selectColor) {
		this.selectColor = selectColor;
		selectPaint.setColor(selectColor);
	}

	public void setErrorColor(int errorColor) {
		this.errorColor = errorColor;
		errorPaint.setColor(errorColor);
	}

	public void setRatio(float ratio) {
		// Read only in calculateCellMetrics, so a new ratio applies after the next measure.
		this.ratio = ratio;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * 每个点所包含的属性：X坐标，Y坐标，行，列，序号，状态
	 */
	public class Cell {
		/**
		 * Status values drawPattern switches on; a cell with any other status is not drawn.
		 */
		public static final int STATUS_DEFAULT = 0;
		public static final int STATUS_SELECTED = 1;
		public static final int STATUS_ERROR = 2;
		private int x; // x y 代表点的坐标
		private int y;
		private int row;
		private int column;
		private int status = STATUS_DEFAULT;// 默认
		private int index;// 从1-9

		public Cell() {

		}

		public Cell(int x, int y, int row, int column, int index) {
			this.x = x;
			this.y = y;
			this.row = row;
			this.column = column;
			this.index = index;
		}


		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public int getIndex() {
			return index;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	public interface OnPatternListener {

		/**
		 * Called on each touch-down after the previous selection has been cleared.
		 */
		void onPatternStart();

		/**
		 * Called on touch-up with the view's own list, and only when it is non-empty.
		 */
		void onPatternDetected(List<Cell> pattern);
	}
}
