// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LegendEntry (one legend item).
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

public class LegendEntry {
    public String label;
    public Legend.LegendForm form = Legend.LegendForm.DEFAULT;
    public float formSize = Float.NaN;
    public float formLineWidth = Float.NaN;
    public DashPathEffect formLineDashEffect;
    /**
     * Starts at 0 here; MPAndroidChart starts it at ColorTemplate.COLOR_NONE.
     */
    public int formColor;
}
