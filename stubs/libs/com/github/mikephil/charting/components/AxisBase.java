// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: where its labels go, how they read, and whether its grid lines and axis line show.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private float mGranularity;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private ValueFormatter mValueFormatter = new ValueFormatter() {
    };

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /**
     * About count labels; with force, exactly count, spread evenly from the lowest to the highest
     * value.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(count, 1);
        mForceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public String getFormattedLabel(float value) {
        return mValueFormatter.getFormattedValue(value);
    }

    /**
     * The values between min and max that get a label: whole multiples of an even step no
     * smaller than the granularity, or the forced count spread evenly.
     */
    public List<Float> getLabelPositions(float min, float max) {
        List<Float> positions = new ArrayList<>();
        if (mForceLabels || mLabelCount == 1) {
            for (int i = 0; i < mLabelCount; i++) {
                positions.add(mLabelCount == 1 ? min : min + (max - min) * i / (mLabelCount - 1));
            }
            return positions;
        }
        float step = Math.max((max - min) / (mLabelCount - 1), mGranularity);
        if (mGranularity > 0) {
            step = (float) Math.ceil(step / mGranularity) * mGranularity;
        }
        if (!(step > 0)) {
            positions.add(min);
            return positions;
        }
        for (float v = (float) Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            positions.add(v);
        }
        return positions;
    }
}
