/*
 * Connects ManagerLocationFragment to its inflated layout. The constructor finds each required
 * view by id, casts it into the fragment's fields and installs debounced click listeners that call
 * onHomeClick and onAddLocation. unbind clears those fields and listeners, and a second call
 * throws.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

public class ManagerLocationFragment_ViewBinding implements Unbinder {
  private ManagerLocationFragment target;

  /**
   * Kept only so unbind can detach the click listener; the add-location view below has no fragment
   * field.
   */
  private View textCurLocationView;

  private View addLocationView;

  @UiThread
  public ManagerLocationFragment_ViewBinding(final ManagerLocationFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rvLocation = Utils.findRequiredViewAsType(source, R.id.rv_location, "field 'rvLocation'", RecyclerView.class);
    // One lookup serves both the field and the click handler, so the error text names both.
    view = Utils.findRequiredView(source, R.id.text_cur_location, "field 'textCurLocation' and method 'onHomeClick'");
    target.textCurLocation = Utils.castView(view, R.id.text_cur_location, "field 'textCurLocation'", TextView.class);
    textCurLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_add_location, "method 'onAddLocation'");
    addLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManagerLocationFragment target = this.target;
    // A null target means unbind already ran, so repeated calls fail loudly instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rvLocation = null;
    target.textCurLocation = null;

    textCurLocationView.setOnClickListener(null);
    textCurLocationView = null;
    addLocationView.setOnClickListener(null);
    addLocationView = null;
  }
}
