/*
 * Plain holder for one chart day; DailyChart reads min and max to place its points, and every
 * field stays publicly writable.
 */
package com.dallavan.weather.ui.views.chart;

/**
 * One day of the daily chart: its index, min and max temperature in the chosen unit, its label.
 */
public class ChartEntry {
    public int x;
    public int min;
    public int max;
    public String label;

    public ChartEntry(int x, int min, int max, String label) {
        this.x = x;
        this.min = min;
        this.max = max;
        this.label = label;
    }
}
