/*
 * Renders a progress value as two stroked arcs: a light-gray full circle as the track, and a blue
 * arc over it whose sweep grows with the value. setProgress clamps the value and invalidates the
 * view, and onDraw reads it to size the sweep.
 */
package com.velradex.all.pip.frames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws download progress, from 0 to 1, as a ring that fills clockwise.
 */
public class DashSpinner extends View {

    /** Told of the download that this spinner shows. */
    public interface OnDownloadIntimationListener {
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private OnDownloadIntimationListener listener;

    public DashSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8);
        progressPaint.setColor(Color.rgb(0, 120, 215));
    }

    public void setOnDownloadIntimationListener(OnDownloadIntimationListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1 so the sweep never exceeds a full turn or runs backwards; 1.5 becomes 1
        // and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by 8 pixels on each side, at least the stroke width, so the stroked ring stays
        // inside the view's edges.
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 0.25 draws 90 degrees, a
        // quarter ring from 12 to 3 o'clock.
        canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
    }
}
