// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Bars lying down: the x values run up the left side (the x axis' BOTTOM position) or the right,
 * and each bar reaches from zero (or the left axis' minimum) to its y value. The left y axis is
 * drawn along the top, the right one along the bottom.
 */
public class HorizontalBarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow;
    private boolean mDrawValueAboveBar = true;

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A grey band behind each bar, across the whole value range.
     */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
        invalidate();
    }

    /**
     * Values written past the end of each bar (true) or inside its end.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
        invalidate();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float half = mData.getBarWidth() / 2;
        float xMin = mData.getXMin() - half, xMax = mData.getXMax() + half;
        float yMin = mAxisLeft.getAxisMinimum(Math.min(0f, mData.getYMin()));
        float yMax = Math.max(mData.getYMax(), yMin);
        // room after the longest bar for its value
        yMax += yMax == yMin ? 1 : (yMax - yMin) * 0.15f;
        boolean xOnLeft = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF c = drawAxes(canvas, area, xMin, xMax, xOnLeft ? Gravity.LEFT : Gravity.RIGHT, yMin, yMax, Gravity.TOP, Gravity.BOTTOM);

        float base = scale(Math.max(yMin, 0f), yMin, yMax, c.left, c.right), gap = 4 * mDensity;
        List<IBarDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IBarDataSet set = sets.get(i);
            List<BarEntry> entries = set.getEntries();
            for (int j = 0; j < entries.size(); j++) {
                BarEntry e = entries.get(j);
                float top = scale(e.getX() + half, xMin, xMax, c.bottom, c.top);
                float bottom = scale(e.getX() - half, xMin, xMax, c.bottom, c.top);
                float end = scale(e.getY(), yMin, yMax, c.left, c.right);
                if (mDrawBarShadow) {
                    mFillPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(c.left, top, c.right, bottom, mFillPaint);
                }
                mFillPaint.setColor(set.getColor(j));
                canvas.drawRect(Math.min(base, end), top, Math.max(base, end), bottom, mFillPaint);
                float y = (top + bottom) / 2 + set.getValueTextSize() * mDensity / 3;
                if (mDrawValueAboveBar) {
                    drawValue(canvas, set, i, e, end + gap, y, Paint.Align.LEFT);
                } else {
                    drawValue(canvas, set, i, e, end - gap, y, Paint.Align.RIGHT);
                }
            }
        }
    }
}
