/*
 * Assigns and clears the three bound view fields of HourlyDetailsFragment. The constructor
 * resolves the toolbar, rv_hourly and loading_indicator_view ids from the source view and throws
 * if any is missing or has the wrong type. unbind drops its target reference first, so a repeated
 * call throws "Bindings already cleared." instead of touching the fragment again.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

public class HourlyDetailsFragment_ViewBinding implements Unbinder {
    private HourlyDetailsFragment target;

    @UiThread
    public HourlyDetailsFragment_ViewBinding(HourlyDetailsFragment target, View source) {
        this.target = target;

        // The quoted field description is used in the exception message when the lookup fails.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.rvHourly = Utils.findRequiredViewAsType(source, R.id.rv_hourly, "field 'rvHourly'", RecyclerView.class);
        target.loadingIndicatorView = Utils.findRequiredViewAsType(source, R.id.loading_indicator_view, "field 'loadingIndicatorView'", AVLoadingIndicatorView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HourlyDetailsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.rvHourly = null;
        target.loadingIndicatorView = null;
    }
}
