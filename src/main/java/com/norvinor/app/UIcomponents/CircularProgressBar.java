/*
 * Draws a progress ring and a centred title entirely in onDraw, from three Paints and one reused
 * RectF. Each setter changes a paint or field and calls invalidate, so the next frame uses the new
 * value. The ring is sized from whatever space the layout gives, minus padding.
 */
package com.norvinor.app.UIcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), with a title in its
 * middle. The callers set its stroke, colours, title and progress.
 */
public class CircularProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw, so onDraw allocates nothing for the ring bounds.
     */
    private final RectF ring = new RectF();
    private int progress;
    private String title;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.DKGRAY);
        // Runs after both ring paints get their STROKE style; 10 dp becomes 10 × density px, for
        // example 30 px at density 3.
        setStrokeWidth(10);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
    }

    /**
     * width in dp
     */
    public void setStrokeWidth(int width) {
        float px = width * getResources().getDisplayMetrics().density;
        backgroundPaint.setStrokeWidth(px);
        progressPaint.setStrokeWidth(px);
        invalidate();
    }

    /**
     * size in px
     */
    public void setTitleSize(float size) {
        titlePaint.setTextSize(size);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped so the sweep stays within one turn: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTitleColor(int color) {
        titlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2, cy = getPaddingTop() + height / 2;
        // A stroke is centred on its path, so half its width is taken off each side to keep the
        // ring inside the view; a 200 px square with a 30 px stroke gives radius 85.
        float radius = (Math.min(width, height) - progressPaint.getStrokeWidth()) / 2;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(ring, 0, 360, false, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90-degree arc,
        // and 0 draws nothing over the grey ring.
        canvas.drawArc(ring, -90, 360f * progress / 100, false, progressPaint);
        // the title's baseline is placed so its letters sit centred on the ring's middle
        float titleBaseline = cy - (titlePaint.ascent() + titlePaint.descent()) / 2;
        if (title != null) {
            canvas.drawText(title, cx, titleBaseline, titlePaint);
        }
    }
}
