/*
 * The two-argument constructor lets layouts inflate this class and passes attrs on, so
 * android:entries still reaches the base.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The toggle row the layouts name; all behaviour is in BaseToggleSwitch.
 */
public class ToggleSwitch extends BaseToggleSwitch {

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
