// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart: a ViewGroup, as the chart is, that keeps its data, axes
// and legend and draws each series as a polyline with its x labels and legend entries.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends ViewGroup {

    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground;
    private boolean mHighlightPerDragEnabled = true;
    private float mDragDecelerationFrictionCoef = 0.9f;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Empty, so children added to this ViewGroup are never positioned, unlike the library's chart,
     * which lays out its children.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    /** Recalculates the ranges from the data; the view is redrawn at the next invalidate. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.notifyDataChanged();
        }
    }

    /**
     * The touch, drag, scale, pinch-zoom, highlight, friction and grid-background settings are
     * only stored; this stub handles no gestures and draws no grid background.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(0);
        if (mData == null || mData.getDataSetCount() == 0) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(12 * density);
            canvas.drawText("No chart data available.", 10 * density, getHeight() / 2f, mPaint);
            return;
        }
        float left = 30 * density;
        float top = 10 * density;
        float right = getWidth() - 10 * density;
        float bottom = getHeight() - 40 * density;
        float xRange = Math.max(1f, mData.getXMax() - mData.getXMin());
        float yRange = Math.max(1f, mData.getYMax() - mData.getYMin());
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            float lastX = 0;
            float lastY = 0;
            for (int j = 0; j < set.getValues().size(); j++) {
                Entry entry = set.getValues().get(j);
                float x = left + (entry.getX() - mData.getXMin()) / xRange * (right - left);
                float y = bottom - (entry.getY() - mData.getYMin()) / yRange * (bottom - top);
                if (j > 0) {
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                }
                canvas.drawCircle(x, y, set.getCircleRadius() * density, mPaint);
                lastX = x;
                lastY = y;
            }
        }
        mPaint.setStrokeWidth(0);
        if (mXAxis.isEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(mXAxis.getTextSize() * density);
            // One x label is drawn per whole number from xMin to xMax, regardless of the label
            // count; unlike the library, this stub draws no y-axis labels, grid lines or
            // description.
            for (int x = (int) mData.getXMin(); x <= (int) mData.getXMax(); x++) {
                float px = left + (x - mData.getXMin()) / xRange * (right - left);
                canvas.drawText(mXAxis.getValueFormatter().getFormattedValue(x), px, bottom + 14 * density, mPaint);
            }
        }
        if (mLegend.isEnabled()) {
            mPaint.setTextSize(mLegend.getTextSize() * density);
            float x = left;
            for (LegendEntry entry : mLegend.getEntries()) {
                mPaint.setColor(entry.formColor);
                canvas.drawRect(x, getHeight() - 12 * density, x + 12 * density, getHeight() - 9 * density, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(entry.label, x + 16 * density, getHeight() - 6 * density, mPaint);
                x += 16 * density + mPaint.measureText(entry.label) + 10 * density;
            }
        }
    }
}
