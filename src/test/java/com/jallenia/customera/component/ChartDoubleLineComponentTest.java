/*
 * Drives the double-line chart component through a ComponentPage and reads back the LineChart it
 * hosts. Each test creates the component with the same first series, colours and three x labels,
 * changing only the second series. It then checks the chart's data sets, x-axis formatter and
 * legend, either right after creation or after later single-prop updates.
 */
package com.jallenia.customera.component;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChartDoubleLineComponentTest {

    /**
     * Collects a set's y values in entry order, so a whole series can be compared with one list.
     */
    private static List<Float> ys(LineDataSet set) {
        List<Float> ys = new ArrayList<>();
        for (Entry entry : set.getValues()) {
            ys.add(entry.getY());
        }
        return ys;
    }

    /**
     * Props are passed in the order given and only dataY2 changes between tests; no line2Name is
     * passed, so the second legend label checked below is not taken from the props.
     */
    private static WXChartDoubleLineComponent chart(ComponentPage page, String dataY2) {
        return page.create("double-line", "bgColor", "#FFFFFF", "xlabel", "一月,二月,三月",
                "dataY1", "1,2,3", "dataY2", dataY2, "line1Color", "#FF0000", "line1Name", "收款",
                "line2Color", "#0000FF");
    }

    /** Both series are drawn from the props, with their colours, x labels and legend names. */
    @Test
    public void drawsBothSeriesFromProps() {
        // The stray spaces in "6, 5 ,4" must not stop the values from parsing to 6, 5 and 4.
        LineChart chart = chart(ComponentPage.open(), "6, 5 ,4").getHostView();

        assertEquals(2, chart.getData().getDataSetCount());
        LineDataSet set1 = chart.getData().getDataSetByIndex(0);
        LineDataSet set2 = chart.getData().getDataSetByIndex(1);
        assertEquals(Arrays.asList(1f, 2f, 3f), ys(set1));
        assertEquals(Arrays.asList(6f, 5f, 4f), ys(set2));
        // The third entry of the second set sits at x = 2, so entries are placed at their index,
        // and that index is what the axis formatter turns back into a label.
        assertEquals(2f, set2.getValues().get(2).getX(), 0f);
        assertEquals(Color.RED, set1.getColor());
        assertEquals(Color.BLUE, set2.getColor());
        // Value 1 maps to the index-1 label of "一月,二月,三月", the second one.
        assertEquals("二月", chart.getXAxis().getValueFormatter().getFormattedValue(1f));
        LegendEntry[] legend = chart.getLegend().getEntries();
        assertEquals("收款", legend[0].label);
        assertEquals("支出", legend[1].label);
        assertEquals(Color.BLUE, legend[1].formColor);
        // Drawing onto a 320×240 bitmap only checks that rendering the configured chart runs
        // without throwing; no pixel is checked.
        chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Later data, labels and colours go into the sets already drawn; the legend follows the new colour. */
    @Test
    public void laterPropsUpdateTheDrawnSeries() {
        ComponentPage page = ComponentPage.open();
        WXChartDoubleLineComponent component = chart(page, "6,5,4");
        LineDataSet first = component.getHostView().getData().getDataSetByIndex(0);

        component.updateProperties(java.util.Collections.<String, Object>singletonMap("dataY1", "7,8,9"));
        component.updateProperties(java.util.Collections.<String, Object>singletonMap("line2Color", "#00FF00"));
        component.updateProperties(java.util.Collections.<String, Object>singletonMap("xlabel", "四月,五月,六月"));

        LineChart chart = component.getHostView();
        // The set at index 0 must still equal the one read before the updates, and that same
        // object now holds 7, 8, 9.
        assertEquals(first, chart.getData().getDataSetByIndex(0));
        assertEquals(Arrays.asList(7f, 8f, 9f), ys(first));
        // A maximum of 9 shows the data bounds were recomputed; before the update the largest
        // value was 6, from the second series.
        assertEquals(9f, chart.getData().getYMax(), 0f);
        assertEquals(Color.GREEN, chart.getData().getDataSetByIndex(1).getColor());
        // The second legend entry must take the new colour too, not only the data set.
        assertEquals(Color.GREEN, chart.getLegend().getEntries()[1].formColor);
        assertEquals("五月", chart.getXAxis().getValueFormatter().getFormattedValue(1f));
    }

    /** Nothing is drawn while a series has fewer values than there are x labels. */
    @Test
    public void shortSeriesIsNotDrawn() {
        // Two values against three x labels leaves the chart with no data at all rather than a
        // partial line.
        LineChart chart = chart(ComponentPage.open(), "6,5").getHostView();

        assertNull(chart.getData());
    }
}
