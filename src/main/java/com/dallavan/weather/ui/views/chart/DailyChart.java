/*
 * Draws a temperature chart from a copied list of ChartEntry values. setChartData stores the days
 * and a fixed pixel width, which onMeasure then takes as the view's width. It also arms a one-shot
 * flag so that the next onLayout posts onChartLayoutDone. columnX splits that width into equal
 * columns, and both onDraw and getListIconCoords use it, so anything placed from those coordinates
 * lines up with the drawn points. Vertical positions are scaled between the lowest min and the
 * highest max of all days.
 */
package com.dallavan.weather.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The daily temperature chart: one column a day, the max temperatures as one line above and the
 * min temperatures as another, each day with a point and its value.
 */
public class DailyChart extends View {

    /**
     * Called once per setChartData, after the layout that follows it, from the view's message
     * queue.
     */
    public interface ChartListener {
        void onChartLayoutDone();
    }

    private final Paint maxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint minPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, used to turn dp sizes for strokes, point radius, margins and height into
     * px.
     */
    private final float density;
    /**
     * Copied in setChartData so later changes to the caller's list do not alter what is drawn;
     * when empty, nothing is drawn.
     */
    private List<ChartEntry> entries = new ArrayList<>();
    private int chartWidth;
    private ChartListener listener;
    /**
     * One-shot flag: set by setChartData and cleared by the first onLayout after it, so later
     * layouts do not notify again.
     */
    private boolean notifyOnLayout;

    public DailyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setup(maxPaint, R.color.views_chart_max);
        setup(minPaint, R.color.views_chart_min);
    }

    private void setup(Paint paint, int color) {
        paint.setColor(ContextCompat.getColor(getContext(), color));
        paint.setStrokeWidth(2 * density);
        // Text size uses scaledDensity so the values follow the user's font scale, while strokes
        // use plain density.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChartListener(ChartListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the days and the chart's width in px; the listener hears once the chart is laid out.
     */
    public void setChartData(List<ChartEntry> entries, int width) {
        this.entries = new ArrayList<>(entries);
        chartWidth = width;
        notifyOnLayout = true;
        requestLayout();
        invalidate();
    }

    /**
     * Integer column width, e.g. 2160 px over 7 days gives 308; 0 when there are no days.
     */
    public int getDistance2Cols() {
        return entries.isEmpty() ? 0 : chartWidth / entries.size();
    }

    /**
     * The x centre of each day's column.
     */
    public List<Float> getListIconCoords() {
        List<Float> coords = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            coords.add(columnX(i));
        }
        return coords;
    }

    /**
     * Centre of column i: with 1400 px and 7 days, i = 0 gives 100 and i = 6 gives 1300. Callers
     * must make sure entries is not empty.
     */
    private float columnX(int i) {
        return (i + 0.5f) * chartWidth / entries.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (140 * density), heightMeasureSpec);
        // A width given through setChartData wins over the parent's spec, so the view can be wider
        // than the screen; the height asks for 140dp within the spec.
        int width = chartWidth > 0 ? chartWidth : getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (notifyOnLayout) {
            notifyOnLayout = false;
            // Posted so the listener's list changes run after this layout pass
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onChartLayoutDone();
                    }
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (entries.isEmpty()) {
            return;
        }
        // Low and high cover all days, so both lines share one vertical scale.
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (ChartEntry e : entries) {
            low = Math.min(low, e.min);
            high = Math.max(high, e.max);
        }
        // Room above the top point and below the lowest one for the value text
        float room = maxPaint.getTextSize() + 8 * density;
        float span = getHeight() - 2 * room;
        // At least 1, so equal values everywhere do not divide by zero. Example: high 30 and low
        // 10 give range 20, and a max of 25 sits a quarter of span below room.
        float range = Math.max(1, high - low);
        float radius = 3 * density;
        for (int i = 0; i < entries.size(); i++) {
            ChartEntry e = entries.get(i);
            float x = columnX(i);
            float yMax = room + (high - e.max) / range * span;
            float yMin = room + (high - e.min) / range * span;
            // Each segment joins this day to the next, so the last day only gets its point and
            // text.
            if (i + 1 < entries.size()) {
                ChartEntry next = entries.get(i + 1);
                float x2 = columnX(i + 1);
                canvas.drawLine(x, yMax, x2, room + (high - next.max) / range * span, maxPaint);
                canvas.drawLine(x, yMin, x2, room + (high - next.min) / range * span, minPaint);
            }
            canvas.drawCircle(x, yMax, radius, maxPaint);
            canvas.drawCircle(x, yMin, radius, minPaint);
            // Max text sits above its point and min text below its point, so each label is pushed
            // away from the other line.
            canvas.drawText(e.max + "°", x, yMax - 2 * radius, maxPaint);
            canvas.drawText(e.min + "°", x, yMin + 2 * radius + minPaint.getTextSize(), minPaint);
        }
    }
}
