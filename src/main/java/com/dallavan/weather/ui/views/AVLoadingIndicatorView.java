/*
 * Draws a 270-degree arc inside the largest centred square and turns it by redrawing every 40 ms
 * while visible. show and hide only toggle visibility. The redraw loop stops by itself once the
 * view is no longer shown.
 */
package com.dallavan.weather.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

/**
 * A loading indicator: a plain arc that turns while the view is shown.
 */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels; for example 12 px on a density-3 screen.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.views_spinner));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        // Inset by the stroke width so the stroke stays inside the square. The offset then centres
        // the square; a 200 x 100 view gets a 100 px square shifted 50 px right.
        oval.set(inset, inset, size - inset, size - inset);
        oval.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        // One turn a second, redrawn while shown
        float angle = (SystemClock.uptimeMillis() % 1000) * 0.36f;
        canvas.drawArc(oval, angle, 270, false, paint);
        if (isShown()) {
            // About 25 frames a second; once the view is hidden no further frame is scheduled.
            postInvalidateDelayed(40);
        }
    }
}
