/*
 * Connects SetupUnitValueFragment to its layout. The constructor stores six required toggle
 * switches in the fragment's fields and wires the Next button with a debounced click listener that
 * calls onNext. unbind clears the switches and detaches that listener, and a second call throws.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

public class SetupUnitValueFragment_ViewBinding implements Unbinder {
  private SetupUnitValueFragment target;

  /**
   * Holds the Next button only so unbind can remove its click listener; the fragment has no field
   * for it.
   */
  private View nextButtonView;

  @UiThread
  public SetupUnitValueFragment_ViewBinding(final SetupUnitValueFragment target, View source) {
    this.target = target;

    View view;
    target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
    target.switchTimeFormat = Utils.findRequiredViewAsType(source, R.id.switch_time_format, "field 'switchTimeFormat'", ToggleSwitch.class);
    target.switchDistance = Utils.findRequiredViewAsType(source, R.id.switch_distance, "field 'switchDistance'", ToggleSwitch.class);
    target.switchSpeed = Utils.findRequiredViewAsType(source, R.id.switch_speed, "field 'switchSpeed'", ToggleSwitch.class);
    target.switchPressure = Utils.findRequiredViewAsType(source, R.id.switch_pressure, "field 'switchPressure'", ToggleSwitch.class);
    target.switchPrecipitation = Utils.findRequiredViewAsType(source, R.id.switch_precipitation, "field 'switchPrecipitation'", ToggleSwitch.class);
    // The button is looked up only for its click handler, so the error message names the method
    // rather than a field.
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    nextButtonView = view;
    // The debounced listener drops rapid repeat taps, so onNext is not triggered twice by a double
    // tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetupUnitValueFragment target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchTemperature = null;
    target.switchTimeFormat = null;
    target.switchDistance = null;
    target.switchSpeed = null;
    target.switchPressure = null;
    target.switchPrecipitation = null;

    // Removing the listener drops its reference to the fragment held by the button.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
