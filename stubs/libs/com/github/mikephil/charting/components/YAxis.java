// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.components;

/**
 * An axis of the entries' y values. Its labels go outside the chart area or inside it; a set
 * minimum fixes where the axis starts.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private Float mAxisMinimum;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /**
     * The set minimum, or whenUnset when none was set.
     */
    public float getAxisMinimum(float whenUnset) {
        return mAxisMinimum != null ? mAxisMinimum : whenUnset;
    }
}
