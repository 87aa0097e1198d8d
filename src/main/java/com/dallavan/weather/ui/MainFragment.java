/*
 * Hosts the app's main weather screen: a pager with one WeatherFragment per location, a navigation
 * drawer of settings and store actions, an optional ad banner, and a toggle for the temperature
 * unit. setupViews builds the location list with a home entry at index 0 and hands that same list
 * object to LocationPagerAdapter. Every later change (adding, inserting, removing, or setting the
 * current location) mutates that shared list in place. refreshPager or direct fragment calls then
 * push the new data into pages that already exist. The drawer screens report back through the
 * ManagerListener and OnUnitChangeListener callbacks.
 */
package com.dallavan.weather.ui;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ads.banner.AdBannerHelper;
import com.dallavan.common.StoreUtils;
import com.dallavan.weather.MyApplication;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.DebugLog;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.dallavan.weather.widget.WeatherWidget4x1;
import com.dallavan.weather.widget.WeatherWidget4x2;
import com.dallavan.weather.widget.WeatherWidget4x4;
import com.dallavan.weather.widget.WeatherWidgetBg1;
import com.dallavan.weather.widget.WeatherWidgetBg2;
import com.dallavan.weather.widget.WeatherWidgetDaily;
import com.dallavan.weather.widget.WeatherWidgetHourly;
import com.bstech.weatherlib.models.LocationModel;
import com.google.android.gms.ads.AdSize;
import com.viewpagerindicator.CirclePageIndicator;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for ManagerLocationFragment and UnitSettingFragment, which receive it
 * through newInstance(this). Their callbacks land in onLocationInserted, onLocationDeleted,
 * onLocationSelected and onChanged.
 */
public class MainFragment extends Fragment implements ManagerLocationFragment.ManagerListener, UnitSettingFragment.OnUnitChangeListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.text_location)
    TextView textLocation;

    @BindView(R.id.circle_page_indicator)
    CirclePageIndicator circlePageIndicator;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.switch_notification)
    SwitchCompat switchNotification;
    @BindView(R.id.switch_temperature)
    ToggleSwitch switchTemperature;

    @BindView(R.id.nav_pro_version)
    View proVersion;
    @BindView(R.id.divider_pro_version)
    View dividerProVersion;

    @BindView(R.id.fl_ad_banner)
    FrameLayout flAdBanner;
    /**
     * Cast from getActivity() in onCreateView, so hosting this fragment in any other activity type
     * throws ClassCastException there.
     */
    private MainActivity activity;
    private LocationPagerAdapter pagerAdapter;

    /**
     * The same list instance that LocationPagerAdapter holds, so it must be changed in place and
     * never reassigned, or the adapter's count and items would drift from it.
     */
    private List<LocationModel> locations;

    private AdBannerHelper adBanner;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, v);

        // Taken after bind and before setupViews, because the notification switch listener in
        // setupViews calls into it.
        activity = (MainActivity) getActivity();

        setupViews();

        return v;
    }

    private void setupViews() {
        // For pro users adBanner is never created and stays null, so any use of it must be guarded
        // by isPremium first, as refreshAds does.
        if (MyApplication.isPremium) {
            hideAds();
        } else {
            adBanner = new AdBannerHelper(getContext(), flAdBanner)
                    .setAdSize(AdSize.BANNER)
                    .setAdUnitId(getString(R.string.admob_banner_id));
            adBanner.loadAd();
        }

        textLocation.setSelected(true);
        //init drawerLayout
        DrawerLayout.DrawerListener drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                  /* host Activity */
                drawerLayout,                         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        ) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // The stored name labels the home page and is also the header text until another page is
        // selected.
        String locationName = PreferenceHelper.getInstance().getString("cur_location_name", "");
        setLocationName(locationName);

        //create tabs
        locations = AppUtils.getSavedLocations(getContext());

        //add home
        locations.add(0, new LocationModel(
                null,
                locationName,
                WeatherFragment.HOME_TAG, 0));


        // getChildFragmentManager scopes the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new LocationPagerAdapter(getChildFragmentManager(), locations);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // May be null when that page has not been instantiated yet; in that case neither
                // the title nor the date/time is refreshed.
                WeatherFragment fragment = getFragment(position);
                if (fragment != null) {
                    if (locations.get(position) != null)
                        setLocationName(locations.get(position).name);
                    fragment.updateDateTime();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeping the offscreen limit at the list size keeps every page instantiated, so
        // getFragmentAt can find a fragment for each position; refreshPager resets it after the
        // size changes.
        viewPager.setOffscreenPageLimit(locations.size());

        //init indicator
        circlePageIndicator.setViewPager(viewPager);

        //temperature unit
        switchTemperature.setTogglePadding(16, 12, 16, 12);
        // Position 0 means Celsius and 1 means the other unit; with no stored value the default is
        // false, so the toggle starts at position 1.
        switchTemperature.setCheckedTogglePosition(PreferenceHelper.getInstance().getBoolean("is_celsius_unit", false) ? 0 : 1);
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // The preference is written before refreshAllWeather so the pages redraw with the
                // new unit.
                PreferenceHelper.getInstance().setBoolean("is_celsius_unit", position == 0);
                refreshAllWeather();
            }
        });

        //notification
        switchNotification.setChecked(PreferenceHelper.getInstance().getBoolean("enable_notification", false));
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    activity.stopWeatherUpdates();
                } else {
                    activity.startWeatherUpdates();
                }

                PreferenceHelper.getInstance().setBoolean("enable_notification", isChecked);
            }
        });
    }

    /**
     * Looks the page up in the adapter's position map and returns null when that page is not live.
     */
    private WeatherFragment getFragment(int position) {
        return pagerAdapter.getFragmentAt(position);
    }

    public WeatherFragment getCurrentFragment() {
        return pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    }

    /**
     * Appends after all existing entries, including the home entry at 0, so the new page is last.
     */
    public void addLocation(LocationModel location) {
        locations.add(location);
        refreshPager();
    }

    public void insertLocation(int position, LocationModel location) {
        locations.add(position, location);
        refreshPager();
    }

    /**
     * The positions are indices into the list before removal. For example, with four entries,
     * removeLocations(1, 3) keeps the entries at 0 and 2, which become the new 0 and 1.
     */
    public void removeLocations(int... positions) {
        List<LocationModel> temp = new ArrayList<>();
        for (int i = 0; i < locations.size(); i++) {
            if (AppUtils.contains(positions, i)) {
                // A removed index is only logged here; it is dropped simply by not being copied
                // into temp.
                DebugLog.logErrorTagged("xxxxxxxxx", "xoa phan tu: " + i);
            } else {
                temp.add(locations.get(i));
            }
        }

        // Cleared and refilled rather than replaced, so the adapter, which holds this same list,
        // sees the change.
        locations.clear();
        locations.addAll(temp);

        refreshPager();
    }

    /**
     * Existing page fragments are re-pointed at whatever entry now sits at their index. Entries
     * without a key go through setCurrentLocation and the others through setLocation. Pages not
     * yet instantiated or null entries are skipped and pick up their data from getItem when
     * created.
     */
    private void refreshPager() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) == null) continue;
            WeatherFragment fragment = getFragment(i);
            if (fragment == null) continue;
            DebugLog.logInfoTagged("xxxxx", "pager at " + i + "=" + locations.get(i));
            if (locations.get(i).getKey() == null) {
                fragment.setCurrentLocation(locations.get(i));
            } else {
                fragment.setLocation(locations.get(i));
            }
        }

        // Notified only after the live fragments have received their new locations, so the pager
        // redraws with current data and the count from the changed list.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(locations.size());
    }

    /**
     * Asks each live page to reload its weather, whereas refreshAllWeather only redraws the
     * current, hourly and daily sections from data the pages already hold.
     */
    public void refreshWeather() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) == null) continue;
            WeatherFragment fragment = getFragment(i);
            if (fragment == null) continue;
            fragment.reloadWeather();
        }
    }

    public void refreshAllWeather() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) == null) continue;
            WeatherFragment fragment = getFragment(i);
            if (fragment == null) continue;
            fragment.updateCurrentWeather();
            fragment.updateHourlyForecast();
            fragment.updateDailyForecast();
        }

        if (PreferenceHelper.getInstance().getBoolean("enable_notification", false)) {
            activity.stopWeatherUpdates();
        }
    }

    private void refreshFragment(int position) {
        if (position < 0 || position >= pagerAdapter.getCount())
            return;

        WeatherFragment fragment = getFragment(position);
        if (fragment == null) return;
        fragment.updateCurrentWeather();
        fragment.updateHourlyForecast();
        fragment.updateDailyForecast();
    }

    /**
     * One call per widget provider class, each paired with its own layout; providers with no
     * placed instances are skipped inside updateWidget.
     */
    private void updateWidgets() {
        updateWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1);
        updateWidget(WeatherWidget4x2.class, R.layout.weather_widget4x2);
        updateWidget(WeatherWidget4x4.class, R.layout.weather_widget4x4);
        updateWidget(WeatherWidgetBg1.class, R.layout.weather_widget_bg_1);
        updateWidget(WeatherWidgetBg2.class, R.layout.weather_widget_bg_2);
        updateWidget(WeatherWidgetDaily.class, R.layout.weather_widget_daily);
        updateWidget(WeatherWidgetHourly.class, R.layout.weather_widget_hourly);
    }

    /**
     * Does nothing when the provider has no widgets on the home screen. Otherwise it first applies
     * a fresh RemoteViews of the bare layout, then broadcasts ACTION_APPWIDGET_UPDATE with the
     * widget ids, so the provider's own update path redraws every instance.
     */
    private void updateWidget(Class<?> tclass, int layout) {
        Context context = getContext();
        int[] ids = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, tclass));
        if (ids.length > 0) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    layout);
            ComponentName thisWidget = new ComponentName(context,
                    tclass);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, remoteViews);

            Intent intent = new Intent(context, tclass);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            context.sendBroadcast(intent);
        }
    }

    /**
     * Runs after a unit change in the settings screen. It redraws more sections than
     * refreshAllWeather (wind, pressure, visibility and precipitation as well), then refreshes the
     * home-screen widgets so they show the new units too.
     */
    @Override
    public void onChanged() {
        //refresh tabs
        switchTemperature.setCheckedTogglePosition(PreferenceHelper.getInstance().getBoolean("is_celsius_unit", false) ? 0 : 1);
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i) == null) continue;
            WeatherFragment fragment = getFragment(i);
            if (fragment == null) continue;
            fragment.updateCurrentWeather();
            fragment.updateWind();
            fragment.updatePressure();
            fragment.updateVisibility();
            fragment.updatePrecipitation();
            fragment.updateHourlyForecast();
            fragment.updateDailyForecast();
        }

        //refresh widget
        updateWidgets();
    }

    private void refreshFragmentFull(int position) {
        if (position < 0 || position >= pagerAdapter.getCount())
            return;

        WeatherFragment fragment = getFragment(position);
        if (fragment == null) return;

        fragment.updateCurrentWeather();
        fragment.updateWind();
        fragment.updatePressure();
        fragment.updateVisibility();
        fragment.updatePrecipitation();

        fragment.updateHourlyForecast();
        fragment.updateDailyForecast();
    }

    /**
     * Does nothing if the list is null or empty. Otherwise it replaces the home entry at index 0
     * in the shared list, jumps to the home page, and, if that page is live, gives it the new
     * location directly.
     */
    public void setCurrentLocation(LocationModel locationModel) {
        if (locations == null || locations.isEmpty()) return;
        locations.set(0, locationModel);
        viewPager.setCurrentItem(0);
        WeatherFragment fragment = getFragment(0);
        if (fragment != null)
            fragment.setCurrentLocation(locationModel);
        // The header is only renamed when the home page is showing, so the title of another page
        // is not overwritten.
        if (viewPager.getCurrentItem() == 0) {
            setLocationName(locationModel.name);
        }
    }

    /**
     * A null name falls back to the app name.
     */
    public void setLocationName(String name) {
        if (name == null)
            textLocation.setText(R.string.app_name);
        else
            textLocation.setText(name);
    }

    /**
     * Only the visible page is touched; pages that are not live give null and are skipped.
     */
    public void refreshCurrentFragment() {
        WeatherFragment fragment = getFragment(viewPager.getCurrentItem());
        if (fragment != null) {
            fragment.updateDateTime();
        }
    }

    //region event
    @OnClick(R.id.btn_nav)
    public void onNavClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @OnClick(R.id.btn_location)
    public void onLocationClick() {
        // Jumps to the home page before locating, since the home page is the one
        // setCurrentLocation updates.
        viewPager.setCurrentItem(0);
        activity.checkPermissionAndLocate();
    }

    @OnClick(R.id.nav_manager_location)
    public void onNavManagerLocation() {
        // The ad call comes before the screen is pushed, in both this handler and the unit
        // settings one.
        activity.showAd();
        showFragment(ManagerLocationFragment.newInstance(this));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_unit_setting)
    public void onNavUnitSettingClick() {
        activity.showAd();
        showFragment(UnitSettingFragment.newInstance(this));
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_rate)
    public void onNavRateClick() {
        StoreUtils.openStorePage(activity, activity.getPackageName());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_more_app)
    public void onNavMoreAppClick() {
        StoreUtils.openStorePage(getContext(), "miracast_screen_mirroring.miracast_cast_screen.screen_share_miracast.mirror_tv");
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_share_app)
    public void onNavShareAppClick() {
        StoreUtils.shareApp(activity, activity.getPackageName());
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_feedback)
    public void onNavFeedback() {
        StoreUtils.sendFeedback(activity, getString(R.string.app_name), "feedback@apps.example");
        drawerLayout.closeDrawers();
    }


    @OnClick(R.id.nav_change_wallpaper)
    public void onNavChangeWallpaper() {
        // Shown with the activity's fragment manager, so the dialog belongs to the activity and
        // not to this fragment.
        new ChangeWallpaperDialog().show(getActivity().getSupportFragmentManager(), "DialogChangeWallpaper");
        drawerLayout.closeDrawers();
    }

    @OnClick(R.id.nav_pro_version)
    public void onNavProVersion() {
        // Guarded against a detached fragment, unlike the other handlers, which use the cached
        // activity field.
        if (getActivity() != null)
            ((MainActivity) getActivity()).showPurchaseDialog();
        drawerLayout.closeDrawers();
    }

    /**
     * The indicator is notified separately because it draws its dots from the adapter's count.
     */
    @Override
    public void onLocationInserted(LocationModel location) {
        addLocation(location);
        circlePageIndicator.notifyDataSetChanged();
    }

    @Override
    public void onLocationDeleted(LocationModel location, int posToDelete) {
        // Checked before removal, since removing shifts later indices down by one.
        boolean deleteCurrent = viewPager.getCurrentItem() == posToDelete;
        removeLocations(posToDelete);
        if (deleteCurrent)
            viewPager.setCurrentItem(posToDelete - 1);
        circlePageIndicator.notifyDataSetChanged();
    }

    @Override
    public void onLocationSelected(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Adds the screen on top of layout_main without replacing anything and pushes it on the back
     * stack, so Back pops it and reveals this fragment unchanged.
     */
    public void showFragment(BaseFragment fragment) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_main, fragment)
                .addToBackStack(null)
                .commit();
    }
    //endregion

    public void refreshAds() {
        // The premium check is what keeps the null banner from being used here.
        if (!MyApplication.isPremium) {
            adBanner.loadAd();
        }
    }

    /**
     * Returns true when the start drawer was open and has been asked to close, and false when
     * there was nothing to close.
     */
    public boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    /**
     * FragmentStatePagerAdapter keeps no public lookup from position to fragment, so this subclass
     * records each fragment it creates in fragmentMap.
     */
    class LocationPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by the position as a string, for example "2", so an entry describes a pager slot
         * and not a particular location.
         */
        private Map<String, Fragment> fragmentMap = new HashMap<>();
        private List<LocationModel> locations;

        public LocationPagerAdapter(FragmentManager fm, List<LocationModel> locations) {
            super(fm);
            this.locations = locations;
        }

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Removing the entry when the pager destroys a page makes getFragmentAt return null
            // for that slot.
            fragmentMap.remove("" + position);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the page from the list entry at this position and records it under that
            // position.
            WeatherFragment fragment = WeatherFragment.newInstance(locations.get(position));
            fragmentMap.put("" + position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return locations.size();
        }

        /**
         * Returns null for slots with no recorded fragment and for any recorded fragment that is
         * not a WeatherFragment.
         */
        public WeatherFragment getFragmentAt(int position) {
            Fragment fragment = fragmentMap.get("" + position);
            if (fragment instanceof WeatherFragment) {
                return (WeatherFragment) fragment;
            }
            return null;
        }
    }

    /**
     * Hides the banner frame, and also the drawer's upgrade entry and its divider.
     */
    public void hideAds() {
        flAdBanner.setVisibility(View.GONE);
        proVersion.setVisibility(View.GONE);
        dividerProVersion.setVisibility(View.GONE);
    }
}
