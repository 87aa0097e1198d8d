/*
 * Shows current, hourly and daily weather for one location and reloads it on request. loadWeather
 * registers this fragment with WeatherManager under a key built from the location tag and starts
 * WeatherService. The WeatherListener callbacks store their data in fields and post messages to a
 * Handler. The Handler copies that data into the adapter lists, updates the views and the time
 * zone, and sets one loaded flag per kind of data. The refresh indicator stops only once all three
 * flags are set, and on the home page the activity's loading view is hidden at that point too. A
 * home page reads its location from a stored preference, while other pages rebuild it from the
 * fragment arguments. The public update methods re-render the held data without loading it again.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.MyApplication;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.utils.UnitConverter;
import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.ui.adapters.DailyShortAdapter;
import com.dallavan.weather.ui.adapters.HourlyShortAdapter;
import com.dallavan.weather.ui.views.chart.ChartEntry;
import com.dallavan.weather.ui.views.chart.DailyChart;
import com.bstech.weatherlib.core.WeatherListener;
import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.utils.WeatherApi;
import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;

public class WeatherFragment extends Fragment implements DailyShortAdapter.OnDailyItemClickListener, DailyChart.ChartListener, WeatherListener {
    /**
     * The tag value that marks the home page; onCreateView compares it with the tag argument.
     */
    public static final String HOME_TAG = "HOME";
    private static final String ARG_TAG = "tag";
    /**
     * Message kinds for the handler; each one sets one of the three loaded flags.
     */
    private static final int MSG_WEATHER = 1;
    private static final int MSG_HOURLY = 2;
    private static final int MSG_DAILY = 3;
    @BindView(R.id.next_24_hours)
    TextView textNext24hour;
    @BindView(R.id.next_10_days)
    TextView textNext10days;
    @BindView(R.id.daily_chart)
    DailyChart dailyChart;
    @BindView(R.id.text_temp_max_min)
    TextView textTempMinMax;
    @BindView(R.id.text_temp_unit)
    TextView textTempUnit;
    @BindView(R.id.text_dew_point)
    TextView textDewPoint;
    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;
    @BindView(R.id.icon_weather)
    ImageView iconWeather;
    @BindView(R.id.text_date)
    TextView textDate;
    @BindView(R.id.text_temperature)
    TextView textTemperature;
    @BindView(R.id.text_time)
    TextView textTime;
    @BindView(R.id.text_am_pm)
    TextView textAmPm;
    @BindView(R.id.text_weather)
    TextView textWeather;
    @BindView(R.id.text_pressure)
    TextView textPressure;
    @BindView(R.id.text_humidity)
    TextView textHumidity;
    @BindView(R.id.text_visibility)
    TextView textVisibility;
    @BindView(R.id.text_cloud_cover)
    TextView textCloudCover;
    @BindView(R.id.text_wind)
    TextView textWind;
    @BindView(R.id.text_uv_index)
    TextView textUVIndex;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_daily)
    RecyclerView rvDaily;
    /**
     * Replaced by onCurrentWeatherLoaded and setLocation, and its timeZoneId is rewritten by each
     * reply the handler processes, so the clock follows whichever reply was handled last.
     */
    public LocationModel locationModel;
    private CurrentWeather currentWeather;
    /**
     * The hourly adapter was built on this list, so it is cleared and refilled in place rather
     * than replaced, which keeps the adapter pointed at it.
     */
    private List<HourlyForecast> hourlyList;
    private HourlyShortAdapter hourlyAdapter;
    /**
     * Reassigned in setupViews before the daily adapter is built on it; after that it is only
     * refilled in place.
     */
    private List<DailyForecast> dailyItems = new ArrayList<>();
    private DailyShortAdapter dailyAdapter;
    /**
     * Written by the listener callbacks and read by the handler when the matching message arrives.
     */
    private List<HourlyForecast> hourlyData;
    private List<DailyForecast> dailyData;
    /**
     * Reset by loadWeather and set one per message kind; all three together end the refresh.
     */
    private boolean weatherLoaded = false;
    private boolean dailyLoaded = false;
    private boolean hourlyLoaded = false;
    private boolean isHome = false;
    // Applies the weather callbacks on the main thread
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WEATHER:
                    updateCurrentWeather((CurrentWeather) msg.obj);
                    weatherLoaded = true;
                    break;
                case MSG_HOURLY:
                    // hourlyData is read when the message is handled, not when it is sent, so a
                    // newer reply stored in between is the one shown.
                    hourlyList.clear();
                    hourlyList.addAll(hourlyData);
                    if (hourlyList.size() > 0) {
                        // The time zone comes from the first hourly item; whichever of the hourly,
                        // daily and current replies is handled last decides
                        // locationModel.timeZoneId.
                        locationModel.timeZoneId = WeatherApi.toTimeZoneId(hourlyList.get(0).timeZone);
                        hourlyAdapter.setTimeZoneId(locationModel.timeZoneId);
                    }
                    hourlyAdapter.notifyDataSetChanged();
                    hourlyLoaded = true;
                    break;
                case MSG_DAILY:
                    dailyItems.clear();
                    dailyItems.addAll(dailyData);
                    if (dailyItems.size() > 0) {
                        String timeZoneId = WeatherApi.toTimeZoneId(dailyItems.get(0).timeZone);
                        dailyAdapter.setTimeZoneId(timeZoneId);
                        locationModel.timeZoneId = timeZoneId;
                    }
                    dailyAdapter.notifyDataSetChanged();
                    // The chart is rebuilt from the refilled dailyItems; its layout callback later
                    // passes icon positions back to the daily adapter.
                    updateDailyForecast();
                    dailyLoaded = true;
                    break;
                default:
                    break;
            }
            // After a loadWeather, the first message to pass this check is the one that completes
            // the third flag. Later messages keep passing it until the next loadWeather clears the
            // flags.
            if (weatherLoaded && dailyLoaded && hourlyLoaded) {
                if (isHome) {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The tag is stored under ARG_TAG, which onCreateView reads.
     */
    public static WeatherFragment newInstance(LocationModel locationModel) {
        Bundle args = new Bundle();
        // The tab index, key and address are read back only by non-home pages; a home page reloads
        // its location from preferences instead.
        args.putInt("tab_", locationModel.getTabIndex());
        args.putString("location_key", locationModel.getKey());
        args.putString("location_address", locationModel.address);
        args.putString(ARG_TAG, locationModel.getTag());
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_weather, container, false);
        ButterKnife.bind(this, root);
        setupViews();
        // Starts empty; with no arguments no load is started here, and this model stays in place.
        locationModel = new LocationModel();
        if (getArguments() != null) {
            String tag = getArguments().getString(ARG_TAG);
            if (HOME_TAG.equals(tag)) {
                isHome = true;
                String strHomeLocation = PreferenceHelper.getInstance().getString("home_location_model", null);
                if (!TextUtils.isEmpty(strHomeLocation)) {
                    try {
                        locationModel = AppUtils.parseLocation(strHomeLocation);
                        // refreshType is 1 for this first home load; refreshWeather sets it to 0
                        // before a user refresh.
                        locationModel.refreshType = 1;
                        // A stored home model without a key is parsed but not loaded.
                        if (!TextUtils.isEmpty(locationModel.getKey())) {
                            loadWeather();
                        }
                    } catch (JSONException e) {
                        // Unparsable stored JSON is only logged, and the page keeps the empty
                        // model created above.
                        e.printStackTrace();
                    }
                }
            } else {
                // Non-home pages start loading even when the key argument is missing.
                locationModel.setTabIndex(getArguments().getInt("tab_"));
                locationModel.setKey(getArguments().getString("location_key"));
                locationModel.address = getArguments().getString("location_address");
                locationModel.setTag(tag);
                loadWeather();
            }
        }
        return root;
    }

    private void setupViews() {
        // Premium users get the 72-hour label; updateNext24HoursText sets the same text again
        // later.
        textNext24hour.setText(Html.fromHtml("<u>" + getString(MyApplication.isPremium ? R.string._72_hours_next : R.string._24_hours_next) + "</u>"));
        textNext10days.setText(Html.fromHtml("<u>" + getString(R.string.more_details) + "</u>"));
        dailyChart.setChartListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#1976D2"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        // Both lists and adapters must exist before any handler message, because the handler fills
        // them in place.
        hourlyList = new ArrayList<>();
        hourlyAdapter = new HourlyShortAdapter(getContext(), hourlyList);
        rvHourly.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvHourly.setAdapter(hourlyAdapter);

        dailyItems = new ArrayList<>();
        dailyAdapter = new DailyShortAdapter(getContext(), dailyItems);
        dailyAdapter.setOnDailyItemClickListener(this);
        rvDaily.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvDaily.setAdapter(dailyAdapter);
        rvDaily.setNestedScrollingEnabled(false);
    }

    public void updateDailyForecast() {
        ArrayList<ChartEntry> entries = new ArrayList<>();
        for (int i = 0; i < dailyItems.size(); i++) {
            DailyForecast day = dailyItems.get(i);
            int min = UnitConverter.toPreferredTemperature(day.minTemp);
            int max = UnitConverter.toPreferredTemperature(day.maxTemp);
            // A missing value falls back to the other one
            if (min == UnitConverter.MISSING) {
                if (max == UnitConverter.MISSING) {
                    // With both values missing, the bar runs from 0 to 0; with min missing and max
                    // 21, it runs from 21 to 21.
                    min = max = 0;
                } else {
                    min = max;
                }
            } else {
                if (max == UnitConverter.MISSING) {
                    max = min;
                }
            }

            // Index i becomes the chart column, so column order follows dailyItems.
            entries.add(new ChartEntry(i, min, max, day.label));
        }

        // Skipped when the view is gone or the fragment is detached; the chart width is the first
        // element of AppUtils.getChartSize.
        if (dailyChart != null && getContext() != null) {
            int w = AppUtils.getChartSize(getContext())[0];
            dailyChart.setChartData(entries, w);
        }
    }

    public void refreshWeather() {
        // Marks this load as a user refresh rather than the first home load.
        locationModel.refreshType = 0;
        if (AppUtils.isNetworkAvailable(getContext())) {
            // The home page hands the reload to the activity's loadHomeLocation instead of calling
            // loadWeather itself.
            if (isHome) {
                ((MainActivity) getActivity()).loadHomeLocation(false);
            } else {
                loadWeather();
            }
        } else {
            // No load is started, so no callback will stop the swipe spinner, and it is stopped
            // here instead.
            Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void updateNext24HoursText() {
        textNext24hour.setText(Html.fromHtml("<u>" + getString(MyApplication.isPremium ? R.string._72_hours_next : R.string._24_hours_next) + "</u>"));
    }

    public void loadWeather() {
        // The flags are cleared first so the refresh indicator stops only after all three kinds of
        // data arrive again.
        weatherLoaded = false;
        dailyLoaded = false;
        hourlyLoaded = false;
        // The key is "tab_" plus the tag, the same key onDestroy unregisters.
        WeatherManager.getInstance().register(this, "tab_" + locationModel.getTag());
        Intent intent = new Intent(getContext(), WeatherService.class);
        // The service receives the whole model, including refreshType and the time zone set so
        // far.
        intent.putExtra("LocationModel", locationModel);
        intent.setAction(WeatherService.ACTION_WEATHER_HOME);
        getContext().startService(intent);
    }

    @SuppressLint("SetTextI18n")
    private void updateCurrentWeather(CurrentWeather currentWeather) {
        // A null reply leaves the previous values on screen, yet the handler still marks the
        // weather as loaded.
        if (currentWeather == null) {
            return;
        }
        this.currentWeather = currentWeather;
        // The time zone must be set before updateDateTime, which formats the date and clock in it.
        locationModel.timeZoneId = WeatherApi.toTimeZoneId(currentWeather.timeZone);
        updateDateTime();
        updateTemperature();
        textWeather.setText(currentWeather.description);
        iconWeather.setImageResource(WeatherApi.getWeatherIconRes(getContext(), currentWeather.iconCode, false));

        updateWind();

        textHumidity.setText(currentWeather.humidity + "%");
        updateVisibility();
        textCloudCover.setText(currentWeather.cloudCover + "%");
        textUVIndex.setText("" + currentWeather.uvIndex);
        updatePressure();
    }

    @SuppressLint("SetTextI18n")
    public void updateTemperature() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (currentWeather == null) {
            return;
        }

        textTemperature.setText(UnitConverter.toPreferredTemperature(currentWeather.temperature) + "");
        textTempUnit.setText(UnitConverter.getTemperatureUnitLabel(context));
        textTempMinMax.setText(getResources().getString(R.string.max) + " " + UnitConverter.toPreferredTemperature(currentWeather.tempMax) + getResources().getString(R.string._do) + " ~ " + getString(R.string.min) + " " + UnitConverter.toPreferredTemperature(currentWeather.tempMin) + getString(R.string._do));
        // The dew point uses the same preferred-unit conversion and unit label as the main
        // temperature.
        textDewPoint.setText(UnitConverter.toPreferredTemperature(currentWeather.dewPoint) + UnitConverter.getTemperatureUnitLabel(context));
    }

    public void updateVisibility() {
        if (currentWeather == null) {
            return;
        }
        textVisibility.setText(UnitConverter.formatDistance(currentWeather.visibility));
    }

    @SuppressLint("SetTextI18n")
    public void updateWind() {
        if (currentWeather == null) {
            return;
        }
        // This literal is used only when the resource lookup below fails.
        String wind = "Wind:";
        try {
            wind = getResources().getString(R.string.wind);
        } catch (IllegalStateException e) {
            // Not attached to a context; keep the default label
        }
        textWind.setText(wind + " " + currentWeather.windDirection + ", " + UnitConverter.formatWindSpeed(currentWeather.windSpeed));
    }

    public void updatePressure() {
        if (currentWeather == null) {
            return;
        }
        textPressure.setText(UnitConverter.formatPressure(currentWeather.pressure));
    }

    /**
     * Renders the held current weather again, as a unit change needs.
     */
    public void updateCurrentWeather() {
        // Does nothing before the first reply arrives, because the held value is still null then.
        updateCurrentWeather(currentWeather);
    }

    /**
     * The hourly strip is where this page shows precipitation.
     */
    public void updatePrecipitation() {
        updateHourlyForecast();
    }

    /**
     * Reloads after a purchase, with the label of the hours the details now list.
     */
    public void reloadWeather() {
        updateNext24HoursText();
        refreshWeather();
    }

    public void refreshDateTime() {
        updateDateTime();
    }

    public void updateHourlyForecast() {
        // Rebinds the current hourly items without fetching them again.
        hourlyAdapter.notifyDataSetChanged();
    }

    public void showAd() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showAd();
        }
    }

    @OnClick(R.id.next_24_hours)
    public void next24HoursDetails() {
        // Detail pages need a location key; without one the click is ignored, ad included.
        if (!TextUtils.isEmpty(locationModel.getKey())) {
            showAd();
            // The time zone id passed here is whichever one the last handled reply set.
            addFragment(HourlyDetailsFragment.newNext24HoursInstance(locationModel.getTabIndex(), locationModel.getKey(), locationModel.timeZoneId));
        }
    }

    @OnClick(R.id.next_10_days)
    public void next10DayDetails() {
        if (!TextUtils.isEmpty(locationModel.getKey())) {
            showAd();
            addFragment(DailyDetailsFragment.newInstance(locationModel.getTabIndex(), locationModel.getKey(), locationModel.timeZoneId));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same key that loadWeather used.
        if (locationModel != null && locationModel.getTag() != null)
            WeatherManager.getInstance().unregister("tab_" + locationModel.getTag());
        // With the handler nulled, later callbacks drop their data instead of posting to a
        // destroyed page.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location) {
        // Read once, since onDestroy may clear the field meanwhile.
        Handler handler = this.handler;
        if (handler != null) {
            // The location that came with the reply replaces the held model before the message is
            // posted.
            this.locationModel = location;
            handler.sendMessage(handler.obtainMessage(MSG_WEATHER, currentWeather));
        }
    }

    @Override
    public void onForecastLoaded(List<Forecast> forecasts, LocationModel location) {

    }

    @Override
    public void onDailyForecastLoaded(List<DailyForecast> dailyForecasts, LocationModel location) {
        Handler handler = this.handler;
        if (handler != null) {
            // The data is stored before the empty message is sent, so the handler reads it from
            // this field.
            this.dailyData = dailyForecasts;
            handler.sendEmptyMessage(MSG_DAILY);
        }
    }

    @Override
    public void onHourlyForecastLoaded(List<HourlyForecast> hourlyForecasts, LocationModel location) {
        Handler handler = this.handler;
        if (handler != null) {
            this.hourlyData = hourlyForecasts;
            handler.sendEmptyMessage(MSG_HOURLY);
        }
    }

    @Override
    public void onForecastDetailsLoaded(List<Forecast> forecasts, LocationModel location) {

    }

    @Override
    public void onAlertsLoaded(List<Alert> alerts, LocationModel location) {

    }

    @Override
    public void onDailyItemClick(int position) {
        // Roughly every other click
        if (System.currentTimeMillis() % 2 == 0) {
            showAd();
        }
        // The ad check runs before the range check, so an out-of-range position can still show an
        // ad.
        if (position < 0 || position >= dailyItems.size()) {
            return;
        }
        DailyForecast day = dailyItems.get(position);
        // Opens hourly details for the clicked day, identified by its epoch time and list
        // position.
        addFragment(HourlyDetailsFragment.newDayInstance(locationModel.getKey(), locationModel.timeZoneId, day.epochTime, position));
    }

    public void addFragment(BaseFragment fragment) {
        // Adds the page over layout_main and onto the back stack, so Back removes it and returns
        // here.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_main, fragment).addToBackStack(null).commit();
    }

    public void setLocation(LocationModel locationModel) {
        // A null argument keeps the held model, and loading still runs for it.
        if (locationModel != null) {
            this.locationModel = locationModel;
        }
        loadWeather();
    }

    /**
     * Does the same as setLocation: a null argument keeps the held model, and loading still runs.
     */
    public void setCurrentLocation(LocationModel locationModel) {
        if (locationModel != null) {
            this.locationModel = locationModel;
        }
        loadWeather();
    }

    public void updateDateTime() {
        // Returns early when the views or the model are not available yet.
        if (textDate == null || textTime == null || locationModel == null) {
            return;
        }
        if (locationModel.timeZoneId == null) {
            // Before any reply sets it, the device time zone is used and stored in the model.
            locationModel.timeZoneId = TimeZone.getDefault().getID();
        }
        String format = AppUtils.getTimePattern();
        textDate.setText(WeatherApi.formatDateTime(locationModel.timeZoneId, "EEE, MMM dd"));
        String time = WeatherApi.formatDateTime(locationModel.timeZoneId, format);
        boolean is24h = PreferenceHelper.getInstance().getBoolean("is_24h_format", false);
        // In 24-hour mode the whole formatted time goes into one view. Otherwise the text is split
        // at spaces, so "9:05 PM" gives "9:05" and "PM", which needs getTimePattern to put a space
        // before the marker.
        if (is24h) {
            textAmPm.setVisibility(View.GONE);
            textTime.setText(time);
        } else {
            textAmPm.setVisibility(View.VISIBLE);
            String[] arrTime = time.split(" ");
            textTime.setText(arrTime[0]);
            textAmPm.setText(arrTime[1]);
        }
    }

    @Override
    public void onChartLayoutDone() {
        // Runs once the chart has laid out; the adapter takes the column spacing and icon
        // positions so the daily items line up with the chart.
        dailyAdapter.setDistance2Cols(dailyChart.getDistance2Cols());
        dailyAdapter.setListIconCoords(dailyChart.getListIconCoords());
        dailyAdapter.notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing) {
        // Lets callers start or stop the swipe spinner directly, outside the flag check in the
        // handler.
        swipeRefreshLayout.setRefreshing(refreshing);
    }
}
