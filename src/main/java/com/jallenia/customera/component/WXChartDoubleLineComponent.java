/*
 * Shows a Weex component as an MPAndroidChart line chart with two lines that share one set of
 * comma-separated x labels. Each property setter stores its string in a field and calls sendData.
 * sendData draws only after the x labels, both data strings, both colors and both names are all
 * non-empty. The first draw builds both datasets, the x-axis label formatter and the chart data,
 * and later draws swap the values into the existing datasets. initComponentHostView runs init,
 * which stores the xAxis field that sendData reads.
 */
package com.jallenia.customera.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;

import tech.belnevex.core.utils.MADPLogger;

public class WXChartDoubleLineComponent extends WXComponent<LineChart> {
    private static final String TAG = WXChartDoubleLineComponent.class.getSimpleName();

    /**
     * Both are null until sendData first builds them, and later draws replace only their values.
     */
    private LineDataSet set1, set2;
    private Context mContext;

    //xlabel(x轴坐标), dataY1, dataY2   data格式 1,1,2,33,44
    private String xlabel, dataY1, dataY2, color1, color2;
    /**
     * Default legend labels, so the names check in sendData passes even when no line name property
     * is set.
     */
    private String name1 = "收入";
    private String name2 = "支出";
    /**
     * Captured in init and used by sendData to set the label count.
     */
    private XAxis xAxis;
    // The labels of the last drawn data, which the x axis formatter reads.
    private String[] xLabels;

    public WXChartDoubleLineComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public WXChartDoubleLineComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    protected LineChart initComponentHostView(@NonNull Context context) {
        MADPLogger.d(TAG, "initComponentHostView");
        mContext = context;
        LineChart chart = new LineChart(context);
        // Runs before the chart is returned, so the axes are set up and xAxis is non-null before
        // any property setter can reach sendData.
        init(chart);
        return chart;
    }

    /**
     * 背景色
     */
    @WXComponentProp(name = "bgColor")
    public void setChartBackgroundColor(String color) {
        MADPLogger.d(TAG, "bgColor > " + color);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such as a
        // missing leading "#".
        getHostView().setBackgroundColor(Color.parseColor(color));
    }

    /**
     * 线1 颜色
     */
    @WXComponentProp(name = "line1Color")
    public void setLine1Color(String color) {
        MADPLogger.d(TAG, "line1Color > " + color);
        color1 = color;
        // On later draws sendData keeps the sets' first colors, so this direct recolor is what
        // changes a drawn line. The redraw below refreshes the legend swatch from color1.
        if (set1 != null) {
            set1.setColor(Color.parseColor(color));
            set1.setCircleColor(Color.parseColor(color));
            set1.setFillColor(Color.parseColor(color));
        }

        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);
    }

    /**
     * 线2 颜色
     */
    @WXComponentProp(name = "line2Color")
    public void setLine2Color(String color) {
        MADPLogger.d(TAG, "line2Color > " + color);
        color2 = color;
        if (set2 != null) {
            set2.setColor(Color.parseColor(color));
            set2.setCircleColor(Color.parseColor(color));
            set2.setFillColor(Color.parseColor(color));
        }

        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);
    }

    @WXComponentProp(name = "line1Name")
    public void setLine1Name(String name) {
        MADPLogger.d(TAG, "line1Name > " + name);
        // An empty name keeps the previous or default label, but the chart is still redrawn.
        if (!TextUtils.isEmpty(name)) {
            name1 = name;
        }
        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);
    }

    @WXComponentProp(name = "line2Name")
    public void setLine2Name(String name) {
        MADPLogger.d(TAG, "line2Name > " + name);
        if (!TextUtils.isEmpty(name)) {
            name2 = name;
        }
        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);
    }

    /**
     * x轴坐标 格式 1,1,2,33,44
     */
    @WXComponentProp(name = "xlabel")
    public void setXLabel(String xlabel) {
        // An empty value is ignored, so the stored labels stay and nothing is redrawn.
        if (TextUtils.isEmpty(xlabel)) {
            return;
        }

        this.xlabel = xlabel;
        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);
        getHostView().invalidate();
    }


    /**
     * 数据1 格式 1,1,2,33
     */
    @WXComponentProp(name = "dataY1")
    public void setDataY1(String data) {
        // Empty data is ignored, so the last line stays as drawn.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        dataY1 = data;
        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);

        getHostView().invalidate();
    }


    /**
     * 数据2 格式 1,1,2,33
     */
    @WXComponentProp(name = "dataY2")
    public void setDataY2(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        dataY2 = data;
        sendData(xlabel, dataY1, dataY2, color1, color2, name1, name2);

        getHostView().invalidate();
    }

    private void sendData(String xlabel, String dataY1, String dataY2, String color1, String color2, String name1, String name2) {

        // These guards let properties arrive in any order: the chart draws only once all seven
        // values are present.
        if (TextUtils.isEmpty(xlabel)){
            return;
        }
        if (TextUtils.isEmpty(dataY1)) {
            return;
        }
        if (TextUtils.isEmpty(dataY2)) {
            return;
        }

        if (TextUtils.isEmpty(color1)) {
            return;
        }
        if (TextUtils.isEmpty(color2)) {
            return;
        }
        if (TextUtils.isEmpty(name1)) {
            return;
        }
        if (TextUtils.isEmpty(name2)) {
            return;
        }

        ArrayList<Entry> values1 = new ArrayList<>();
        ArrayList<Entry> values2 = new ArrayList<>();
        // For example, "Mon,Tue,Wed" gives three labels, which become x positions 0, 1 and 2.
        final String[] xValues = xlabel.split(",");
        MADPLogger.d(TAG, "xlabel xdata > " + xValues);

        String[] yValues1 = dataY1.split(",");
        MADPLogger.d(TAG, "dataY1 ydata1 > " + yValues1);

        String[] yValues2 = dataY2.split(",");
        MADPLogger.d(TAG, "dataY2 ydata2 > " + yValues2);

        // Passing false makes the count a hint, not a forced spacing; three labels ask for 2.
        xAxis.setLabelCount(xValues.length-1, false);

        // The x label count sets the number of points. Each y string needs at least that many
        // items, or the loop throws ArrayIndexOutOfBoundsException, and extra items are dropped.
        // For example, "1, 2,33" trims to (0,1), (1,2), (2,33). A non-numeric item throws
        // NumberFormatException.
        for (int i = 0; i < xValues.length; i++) {
            values1.add(new Entry(i, Float.parseFloat(yValues1[i].trim())));
        }

        for (int i = 0; i < xValues.length; i++) {
            values2.add(new Entry(i, Float.parseFloat(yValues2[i].trim())));
        }


        // Set before either branch, so the formatter built on the first draw reads this call's
        // labels.
        xLabels = xValues;
        // A second call reuses the two existing sets (indexes 0 and 1) and swaps their values,
        // leaving color, width and formatter as first built; the formatter reads xLabels.
        if (getHostView().getData() != null &&
                getHostView().getData().getDataSetCount() > 0) {

            // Indexes 0 and 1 match the order passed to new LineData below.
            set1 = (LineDataSet) getHostView().getData().getDataSetByIndex(0);
            set2 = (LineDataSet) getHostView().getData().getDataSetByIndex(1);

            set1.setValues(values1);
            set2.setValues(values2);
            // The data recomputes its min and max, then the chart recomputes its axes from them.
            getHostView().getData().notifyDataChanged();
            getHostView().notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values1, "DataSet 1");

            // Both sets use the left axis, the only y axis init leaves enabled.
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);

            if (!TextUtils.isEmpty(color1)) {
                set1.setColor(Color.parseColor(color1));
                set1.setFillColor(Color.parseColor(color1));
                set1.setCircleColor(Color.parseColor(color1));
            } else {
                set1.setColor(ColorTemplate.getHoloBlue());
                set1.setCircleColor(Color.WHITE);
            }

            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            // Color used to mark a touched point, the same for both lines.
            set1.setHighLightColor(Color.rgb(244, 117, 117));

            set1.setDrawCircleHole(false);

            // create a dataset and give it a type
            set2 = new LineDataSet(values2, "DataSet 2");
            set2.setAxisDependency(YAxis.AxisDependency.LEFT);

            if (!TextUtils.isEmpty(color2)) {
                set2.setColor(Color.parseColor(color2));
                set2.setFillColor(Color.parseColor(color2));
                set2.setCircleColor(Color.parseColor(color2));
            } else {
                set2.setColor(Color.RED);
                set2.setCircleColor(Color.WHITE);
            }

            set2.setLineWidth(2f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setHighLightColor(Color.rgb(244, 117, 117));

            set2.setDrawCircleHole(false);


            getHostView().getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    MADPLogger.e(TAG, "x value > " + value);
                    // x is the entry index, so "A,B,C" maps 0→A, 1→B, 2→C. This formatter is set
                    // only when the datasets are first created, and reads the labels of the
                    // latest call.
                    String ret = xLabels[(int) value];
                    MADPLogger.d(TAG, "x轴值 》 " + ret);
                    return ret;
                }
            });

            // create a data object with the data sets
            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);

            // set data
            getHostView().setData(data);
        }


        // The legend is rebuilt on every successful draw, so name and color changes show up.
        Legend legend = getHostView().getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(11f);
        legend.setTextColor(Color.BLACK);

        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setWordWrapEnabled(false);

        //修改图例内容
        LegendEntry entry1 = new LegendEntry();
        // Custom entries show the line names instead of the fixed "DataSet 1" and "DataSet 2"
        // labels.
        entry1.label = name1;
        entry1.formSize = legend.getFormSize();
        // Read from the stored string, not from the dataset, so the swatch matches the latest
        // line1Color even when the set keeps its old color.
        entry1.formColor = Color.parseColor(color1);
        entry1.formLineWidth = legend.getFormLineWidth();
        entry1.formLineDashEffect = legend.getFormLineDashEffect();
        entry1.form = legend.getForm();

        LegendEntry entry2 = new LegendEntry();
        entry2.label = name2;
        entry2.formSize = legend.getFormSize();
        entry2.formColor = Color.parseColor(color2);
        entry2.formLineWidth = legend.getFormLineWidth();
        entry2.formLineDashEffect = legend.getFormLineDashEffect();
        entry2.form = legend.getForm();

        //设置需要在图例中显示的图例类型
        legend.setCustom(new LegendEntry[]{entry1, entry2});

    }

    /**
     * Sets up the chart once, before any data is drawn. It also stores the x axis that sendData
     * reads.
     */
    public void init(LineChart chart) {
        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);

        // Dragging is off, but pinch and scale zoom stay on.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        chart.setPinchZoom(true);
        chart.setBackgroundColor(Color.WHITE);

        // sendData depends on this field, so it must be set before the first draw.
        xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.enableGridDashedLine(10,10,0);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawAxisLine(true);

        YAxis rightAxis = chart.getAxisRight();
        // Only the left axis is shown, because both datasets are bound to it.
        rightAxis.setEnabled(false);
    }


}
