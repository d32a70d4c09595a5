// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description (chart description text).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
