// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry here serves: only what the app calls, drawn simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart with an x axis, a left and a right y axis, and a legend, drawn plainly onto the view.
 * It keeps the data it was given and draws nothing until it has some. It has no touch gestures:
 * zooming, scaling and highlighting are not there to switch.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends View {
    protected T mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private boolean mDrawGridBackground = true;
    private boolean mDrawBorders;
    protected final float mDensity;
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Paint mAxisPaint = new Paint();
    protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint();

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLabelPaint.setColor(Color.DKGRAY);
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        mGridPaint.setColor(Color.LTGRAY);
        mGridPaint.setStrokeWidth(mDensity);
        mAxisPaint.setColor(Color.GRAY);
        mAxisPaint.setStrokeWidth(mDensity);
        mFramePaint.setStrokeWidth(mDensity);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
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

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * A light grey background behind the chart area (on by default).
     */
    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        float text = mLabelPaint.getTextSize();
        // a margin of two text sizes at the sides and one at the top for labels that reach past the area
        RectF area = new RectF(getPaddingLeft() + 2 * text, getPaddingTop() + text, getWidth() - getPaddingRight() - 2 * text, getHeight() - getPaddingBottom());
        if (mLegend.isEnabled()) {
            area.bottom -= text * 2;
            drawLegend(canvas, area.bottom + text * 1.5f);
        }
        drawChart(canvas, area);
    }

    /**
     * Draws axes and data inside area, leaving room at its edges for the axis labels.
     */
    protected abstract void drawChart(Canvas canvas, RectF area);

    private void drawLegend(Canvas canvas, float baseline) {
        float size = mLabelPaint.getTextSize(), x = getPaddingLeft();
        mLabelPaint.setTextAlign(Paint.Align.LEFT);
        for (IDataSet<?> set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            mFillPaint.setColor(set.getColor(0));
            canvas.drawRect(x, baseline - size, x + size, baseline, mFillPaint);
            x += size * 1.5f;
            canvas.drawText(set.getLabel(), x, baseline, mLabelPaint);
            x += mLabelPaint.measureText(set.getLabel()) + size;
        }
    }

    /**
     * Places the x axis and the left and right y axes on the given edges (Gravity LEFT, RIGHT,
     * TOP or BOTTOM) of area: takes from each edge the room its labels need, then draws the grid
     * background, the border and the axes. Returns the chart area that is left.
     */
    protected RectF drawAxes(Canvas canvas, RectF area, float xMin, float xMax, int xEdge, float yMin, float yMax, int leftEdge, int rightEdge) {
        RectF c = new RectF(area);
        shrink(c, xEdge, labelSpace(mXAxis, xMin, xMax, xEdge, false));
        shrink(c, leftEdge, labelSpace(mAxisLeft, yMin, yMax, leftEdge, inside(mAxisLeft)));
        shrink(c, rightEdge, labelSpace(mAxisRight, yMin, yMax, rightEdge, inside(mAxisRight)));
        drawFrame(canvas, c);
        drawAxis(canvas, c, mXAxis, xMin, xMax, xEdge, false);
        drawAxis(canvas, c, mAxisLeft, yMin, yMax, leftEdge, inside(mAxisLeft));
        drawAxis(canvas, c, mAxisRight, yMin, yMax, rightEdge, inside(mAxisRight));
        return c;
    }

    private static void shrink(RectF c, int edge, float by) {
        switch (edge) {
            case Gravity.LEFT:
                c.left += by;
                break;
            case Gravity.RIGHT:
                c.right -= by;
                break;
            case Gravity.TOP:
                c.top += by;
                break;
            default:
                c.bottom -= by;
        }
    }

    /**
     * The grid background and the border of the chart area c, as they are switched on.
     */
    private void drawFrame(Canvas canvas, RectF c) {
        if (mDrawGridBackground) {
            mFramePaint.setStyle(Paint.Style.FILL);
            mFramePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mFramePaint);
        }
        if (mDrawBorders) {
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(Color.BLACK);
            canvas.drawRect(c, mFramePaint);
        }
    }

    private static boolean inside(YAxis axis) {
        return axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
    }

    /**
     * Maps v from the range min..max onto from..to.
     */
    protected static float scale(float v, float min, float max, float from, float to) {
        return from + (v - min) / (max - min) * (to - from);
    }

    /**
     * The room an axis' labels take outside the chart area: their widest width for an axis on a
     * side edge, one line of text for one on the top or bottom edge; none when it is off or its
     * labels are inside.
     */
    private float labelSpace(AxisBase axis, float min, float max, int edge, boolean inside) {
        if (!axis.isEnabled() || inside) {
            return 0;
        }
        float gap = mLabelPaint.getTextSize() / 2;
        if (edge == Gravity.TOP || edge == Gravity.BOTTOM) {
            return mLabelPaint.getTextSize() + gap;
        }
        float width = 0;
        for (float v : axis.getLabelPositions(min, max)) {
            width = Math.max(width, mLabelPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + gap;
    }

    /**
     * Draws an enabled axis along one edge (Gravity LEFT, RIGHT, TOP or BOTTOM) of the chart area
     * c: its grid lines across c, its labels beside the edge (outside c, or inside), its line.
     * Along a side edge the values min..max run upwards, along the top or bottom to the right.
     */
    private void drawAxis(Canvas canvas, RectF c, AxisBase axis, float min, float max, int edge, boolean inside) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean sideEdge = edge == Gravity.LEFT || edge == Gravity.RIGHT;
        float gap = mLabelPaint.getTextSize() / 2;
        for (float v : axis.getLabelPositions(min, max)) {
            String label = axis.getFormattedLabel(v);
            if (sideEdge) {
                float y = scale(v, min, max, c.bottom, c.top);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(c.left, y, c.right, y, mGridPaint);
                }
                boolean toTheLeft = (edge == Gravity.LEFT) != inside;
                mLabelPaint.setTextAlign(toTheLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = (edge == Gravity.LEFT ? c.left : c.right) + (toTheLeft ? -gap : gap);
                canvas.drawText(label, x, y + mLabelPaint.getTextSize() / 3, mLabelPaint);
            } else {
                float x = scale(v, min, max, c.left, c.right);
                if (axis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, c.top, x, c.bottom, mGridPaint);
                }
                boolean below = (edge == Gravity.BOTTOM) != inside;
                mLabelPaint.setTextAlign(Paint.Align.CENTER);
                float y = (edge == Gravity.BOTTOM ? c.bottom : c.top) + (below ? gap + mLabelPaint.getTextSize() : -gap);
                canvas.drawText(label, x, y, mLabelPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = edge == Gravity.RIGHT ? c.right : c.left, y = edge == Gravity.BOTTOM ? c.bottom : c.top;
            canvas.drawLine(x, y, sideEdge ? x : c.right, sideEdge ? c.bottom : y, mAxisPaint);
        }
    }

    /**
     * Writes the value of entry e of data set set (number index in the data) at x, y, through
     * the set's formatter in its four-argument form.
     */
    protected void drawValue(Canvas canvas, IDataSet<?> set, int index, Entry e, float x, float y, Paint.Align align) {
        mValuePaint.setTextSize(set.getValueTextSize() * mDensity);
        mValuePaint.setColor(set.getValueTextColor());
        mValuePaint.setTextAlign(align);
        canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, index, mViewPortHandler), x, y, mValuePaint);
    }
}
