// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Each data set as a line through its points in entry order, a circle at each point with its
 * value above it, and the area under the line filled when the set asks for it.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        float xMin = mData.getXMin(), xMax = mData.getXMax();
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        // a tenth of the values' span is left free above and (without a set minimum) below them
        float space = mData.getYMax() == mData.getYMin() ? 1 : (mData.getYMax() - mData.getYMin()) / 10;
        float yMin = mAxisLeft.getAxisMinimum(mData.getYMin() - space), yMax = Math.max(mData.getYMax(), yMin) + space;
        boolean xAtBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF c = drawAxes(canvas, area, xMin, xMax, xAtBottom ? Gravity.BOTTOM : Gravity.TOP, yMin, yMax, Gravity.LEFT, Gravity.RIGHT);

        List<LineDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = sets.get(i);
            List<Entry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            float[] xs = new float[entries.size()], ys = new float[entries.size()];
            Path line = new Path();
            for (int j = 0; j < entries.size(); j++) {
                xs[j] = scale(entries.get(j).getX(), xMin, xMax, c.left, c.right);
                ys[j] = scale(entries.get(j).getY(), yMin, yMax, c.bottom, c.top);
                if (j == 0) {
                    line.moveTo(xs[j], ys[j]);
                } else {
                    line.lineTo(xs[j], ys[j]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[xs.length - 1], c.bottom);
                fill.lineTo(xs[0], c.bottom);
                fill.close();
                mFillPaint.setColor(set.getColor(0));
                mFillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mFillPaint);
            }
            mLinePaint.setColor(set.getColor(0));
            mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(line, mLinePaint);
            float radius = set.getCircleRadius() * mDensity;
            mFillPaint.setColor(set.getCircleColor());
            for (int j = 0; j < entries.size(); j++) {
                canvas.drawCircle(xs[j], ys[j], radius, mFillPaint);
                drawValue(canvas, set, i, entries.get(j), xs[j], ys[j] - radius - 2 * mDensity, Paint.Align.CENTER);
            }
        }
    }
}
