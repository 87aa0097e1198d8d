/*
 * Shows hourly forecasts for one location key in one of two modes chosen by the factory: upcoming
 * hours, or a single day given by an epoch time and day number. onCreateView reads the arguments,
 * sets the title, registers this fragment with WeatherManager under a fresh id and calls the
 * matching HourlyForecastLoader method. Results arrive in onForecastsLoaded. For day 0 a second
 * request for earlier hours follows, and onEarlierForecastsLoaded prepends those hours. Either
 * path ends by posting a message that refreshes the adapter and hides the loading indicator, until
 * onDestroyView unregisters the listener and nulls the handler.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.MyApplication;
import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.ui.adapters.HourlyDetailsAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.loader.HourlyForecastLoader;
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

public class HourlyDetailsFragment extends BaseFragment implements WeatherListener {

    private static final int MSG_UPDATE_HOURLY = 11;
    /**
     * Argument keys shared by both factories and onCreateView.
     */
    private static final String KEY_NEXT_24_HOURS = "next_24_hours";
    private static final String KEY_EPOCH_DATE_TIME = "epoch_date_time";
    private static final String KEY_DAY_NUMBER = "day_number";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_hourly)
    RecyclerView rvHourly;
    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;
    private List<Forecast> hourlyList;
    private HourlyDetailsAdapter adapter;
    /**
     * Tied to the Looper of the thread that constructs the fragment. Each list change is followed
     * by a message here, so the adapter refresh runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_HOURLY) {
                adapter.notifyDataSetChanged();
                loadingIndicatorView.hide();
            }
            super.handleMessage(msg);
        }
    };
    private LocationModel location = new LocationModel();
    /**
     * -1 marks upcoming-hours mode. 0 marks today and triggers the extra earlier-hours request in
     * onForecastsLoaded.
     */
    private int dayNumber = -1;

    /**
     * Stores no day number or epoch time; onCreateView substitutes -1 and 0 for them in this mode
     * instead of reading arguments.
     */
    public static HourlyDetailsFragment newNext24HoursInstance(int tab, String key, String locationTimeZoneId) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_", tab);
        bundle.putString("location_key", key);
        bundle.putBoolean(KEY_NEXT_24_HOURS, true);
        bundle.putString("time_zone_id", locationTimeZoneId);
        HourlyDetailsFragment hourlyDetailsFragment = new HourlyDetailsFragment();
        hourlyDetailsFragment.setArguments(bundle);
        return hourlyDetailsFragment;
    }

    /**
     * Stores no tab, and onCreateView sets the tab on the location only in upcoming-hours mode.
     */
    public static HourlyDetailsFragment newDayInstance(String key, String locationTimeZoneId, long epochDateTime, int dayNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("location_key", key);
        bundle.putInt(KEY_DAY_NUMBER, dayNumber);
        bundle.putBoolean(KEY_NEXT_24_HOURS, false);
        bundle.putString("time_zone_id", locationTimeZoneId);
        bundle.putLong(KEY_EPOCH_DATE_TIME, epochDateTime);
        HourlyDetailsFragment hourlyDetailsFragment = new HourlyDetailsFragment();
        hourlyDetailsFragment.setArguments(bundle);
        return hourlyDetailsFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.bind(this, view);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        if (getArguments() != null) {
            final String locationTimeZoneId = getArguments().getString("time_zone_id");
            hourlyList = new ArrayList<>();
            adapter = new HourlyDetailsAdapter(getActivity(), hourlyList, locationTimeZoneId);
            rvHourly.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvHourly.setAdapter(adapter);

            String key = getArguments().getString("location_key");
            boolean next24Hours = getArguments().getBoolean(KEY_NEXT_24_HOURS);
            long epochDateTime = next24Hours ? 0 : getArguments().getLong(KEY_EPOCH_DATE_TIME);
            dayNumber = next24Hours ? -1 : getArguments().getInt(KEY_DAY_NUMBER);
            // Example: day mode with dayNumber 0 shows the today string, while dayNumber 2 shows
            // the epoch time formatted with the zone id and the pattern "EEE, MMM dd".
            toolbar.setTitle(next24Hours ? getString(MyApplication.isPremium ? R.string.next_72_hours : R.string.next_24_hours) :
                    (dayNumber == 0 ? getString(R.string.today) : WeatherApi.formatDate(locationTimeZoneId, epochDateTime, "EEE, MMM dd")));
            location.timeZoneId = locationTimeZoneId;
            // Unique id under which this fragment listens for results
            location.setId("" + System.currentTimeMillis());
            location.setLocationKey(key);
            WeatherManager.getInstance().addListener(this, location.getId());
            // Upcoming hours are requested regardless of connectivity, but a single day is
            // requested only when online. An offline day view just hides the indicator and keeps
            // an empty list.
            if (next24Hours) {
                location.setTab(getArguments().getInt("tab_"));
                HourlyForecastLoader.loadNextHours(getContext(), location, MyApplication.isPremium);
            } else if (AppUtils.isNetworkAvailable(getContext())) {
                HourlyForecastLoader.loadDay(getContext(), location, epochDateTime, dayNumber, locationTimeZoneId);
            } else {
                loadingIndicatorView.hide();
            }
            // Connectivity is checked a second time, only to show the notice.
            if (!AppUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
            }
        }

        return view;
    }

    @Override
    public void onCurrentWeatherLoaded(CurrentWeather currentWeather, LocationModel location) {

    }

    @Override
    public void onDailyForecastsLoaded(List<DailyForecast> daily, LocationModel location) {

    }

    @Override
    public void onAlertsLoaded(List<Alert> alerts, LocationModel location) {

    }

    @Override
    public void onHourlyForecastsLoaded(List<HourlyForecast> hourly, LocationModel location) {

    }

    @Override
    public void onForecastsLoaded(List<Forecast> hourly, LocationModel location) {
        // A null handler means the view is gone, so the results are dropped.
        if (handler != null) {
            hourlyList.clear();
            hourlyList.addAll(hourly);
            // With dayNumber -1 or above 0 the list is shown at once. For today the refresh waits
            // for onEarlierForecastsLoaded, and the request uses the location passed into this
            // callback, which shadows the field.
            if (dayNumber == 0) {
                // For today, also fetch the hours that have already passed
                HourlyForecastLoader.loadEarlierHours(getActivity(), location);
            } else {
                handler.sendEmptyMessage(MSG_UPDATE_HOURLY);
            }
        }
    }

    @Override
    public void onEarlierForecastsLoaded(List<Forecast> hourly, LocationModel location) {
        if (handler != null) {
            // Drop the last incoming entry if it overlaps the first one already shown
            if (hourlyList.size() > 0 && hourly.size() > 0) {
                // Example: the list starts at epochTime 1000 and the incoming list is [900, 1000].
                // Since 1000 <= 1000, that 1000 is removed and only 900 is prepended. Only the
                // last incoming entry is compared.
                if (hourlyList.get(0).epochTime <= hourly.get(hourly.size() - 1).epochTime) {
                    hourly.remove(hourly.get(hourly.size() - 1));
                }
            }
            // Inserting at index 0 puts the earlier batch ahead of the hours already held.
            hourlyList.addAll(0, hourly);
            handler.sendEmptyMessage(MSG_UPDATE_HOURLY);
        }
    }

    @Override
    public void onDestroyView() {
        // Skips removal when no id was set, which happens when onCreateView found no arguments.
        if (location != null && location.getId() != null) {
            WeatherManager.getInstance().removeListener(location.getId());
        }
        // From here on, both forecast callbacks drop whatever they receive.
        handler = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
