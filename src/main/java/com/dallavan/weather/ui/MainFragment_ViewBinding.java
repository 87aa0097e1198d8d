/*
 * Connects MainFragment's annotated fields and click handlers to views in the inflated layout. The
 * constructor looks up each required view by id and assigns it to the target's fields. For each
 * click-bound view it installs a debouncing listener that calls the matching handler on the
 * target, and it keeps the view so the listener can be removed later. unbind reverses this: it
 * clears the target's view fields and detaches every listener. It may run only once.
 */
package com.dallavan.weather.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.viewpagerindicator.CirclePageIndicator;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

public class MainFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private MainFragment target;

    /**
     * These views are held only so that unbind can clear their click listeners.
     */
    private View viewManagerLocation;
    private View viewUnitSetting;
    private View viewRate;
    private View viewMoreApp;
    private View viewShareApp;
    private View viewFeedback;
    private View viewChangeWallpaper;
    private View viewProVersion;
    private View viewNav;
    private View viewLocation;

    @UiThread
    public MainFragment_ViewBinding(final MainFragment target, View source) {
        this.target = target;

        // A single local variable reused for each click-bound view while its listener is
        // installed.
        View view;
        // Fails at bind time with the quoted field description in the message if the id is missing
        // from the layout or the view is not of the requested class.
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
        target.circlePageIndicator = Utils.findRequiredViewAsType(source, R.id.circle_page_indicator, "field 'circlePageIndicator'", CirclePageIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.switchNotification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switchNotification'", SwitchCompat.class);
        target.switchTemperature = Utils.findRequiredViewAsType(source, R.id.switch_temperature, "field 'switchTemperature'", ToggleSwitch.class);
        // This view is both a field on the target and the trigger for onNavProVersion, so the
        // description names both.
        view = Utils.findRequiredView(source, R.id.nav_pro_version, "field 'proVersion' and method 'onNavProVersion'");
        target.proVersion = view;
        viewProVersion = view;
        // Butterknife's debouncing listener ignores rapid repeat taps, so a double tap invokes
        // onNavProVersion once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavProVersion();
            }
        });
        // Bound as a plain View, because the fragment only changes its visibility.
        target.dividerProVersion = Utils.findRequiredView(source, R.id.divider_pro_version, "field 'dividerProVersion'");
        target.flAdBanner = Utils.findRequiredViewAsType(source, R.id.fl_ad_banner, "field 'flAdBanner'", FrameLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_nav, "method 'onNavClick'");
        viewNav = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_location, "method 'onLocationClick'");
        viewLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLocationClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_manager_location, "method 'onNavManagerLocation'");
        viewManagerLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavManagerLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_unit_setting, "method 'onNavUnitSettingClick'");
        viewUnitSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavUnitSettingClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_rate, "method 'onNavRateClick'");
        viewRate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavRateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_more_app, "method 'onNavMoreAppClick'");
        viewMoreApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavMoreAppClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_share_app, "method 'onNavShareAppClick'");
        viewShareApp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavShareAppClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_feedback, "method 'onNavFeedback'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.nav_change_wallpaper, "method 'onNavChangeWallpaper'");
        viewChangeWallpaper = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavChangeWallpaper();
            }
        });
    }

    /**
     * Must be called on the UI thread, once per binding. A second call throws
     * IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        MainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so the binding no longer refers to the
        // fragment.
        this.target = null;

        // The fragment's view fields are nulled so it stops referring to views from a destroyed
        // layout.
        target.drawerLayout = null;
        target.textLocation = null;
        target.circlePageIndicator = null;
        target.viewPager = null;
        target.switchNotification = null;
        target.switchTemperature = null;
        target.proVersion = null;
        target.dividerProVersion = null;
        target.flAdBanner = null;

        // Each listener is removed before its view is dropped, so the views no longer reach the
        // fragment through those listeners.
        viewProVersion.setOnClickListener(null);
        viewProVersion = null;
        viewNav.setOnClickListener(null);
        viewNav = null;
        viewLocation.setOnClickListener(null);
        viewLocation = null;
        viewManagerLocation.setOnClickListener(null);
        viewManagerLocation = null;
        viewUnitSetting.setOnClickListener(null);
        viewUnitSetting = null;
        viewRate.setOnClickListener(null);
        viewRate = null;
        viewMoreApp.setOnClickListener(null);
        viewMoreApp = null;
        viewShareApp.setOnClickListener(null);
        viewShareApp = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewChangeWallpaper.setOnClickListener(null);
        viewChangeWallpaper = null;
    }
}
