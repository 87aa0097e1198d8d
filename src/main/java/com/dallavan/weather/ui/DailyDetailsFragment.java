/*
 * Shows a scrolling list for one location key. The factory packs tab, key and time zone id into
 * the arguments. onCreateView builds the adapter over an empty list, registers this fragment with
 * WeatherManager under a fresh id and starts DailyForecastLoader. Results reach the list only
 * through onAlertsLoaded, which refills it and posts a message so the handler refreshes the
 * adapter and hides the loading indicator. onDestroyView unregisters the listener and nulls the
 * handler, after which late callbacks are dropped.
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
import com.dallavan.weather.ui.adapters.DailyDetailsAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.bstech.weatherlib.listener.WeatherListener;
import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.loader.DailyForecastLoader;
import com.bstech.weatherlib.models.Alert;
import com.bstech.weatherlib.models.CurrentWeather;
import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.models.Forecast;
import com.bstech.weatherlib.models.HourlyForecast;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;
import java.util.List;

public class DailyDetailsFragment extends BaseFragment implements WeatherListener {

    /**
     * Message code shared by onAlertsLoaded and the handler; any other code reaching the handler
     * goes straight to the superclass.
     */
    private static final int MSG_UPDATE_DAILY = 12;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_hourly)
    RecyclerView rvDaily;
    @BindView(R.id.loading_indicator_view)
    AVLoadingIndicatorView loadingIndicatorView;
    /**
     * Handed to the adapter's constructor once, then cleared and refilled in place, so the
     * reference the adapter received keeps pointing at the current data.
     */
    private List<Alert> dailyList;
    private DailyDetailsAdapter adapter;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_DAILY) {
                adapter.notifyDataSetChanged();
                loadingIndicatorView.hide();
            }
            super.handleMessage(msg);
        }
    };
    private LocationModel location = new LocationModel();

    /**
     * onCreateView reads these values back under the same keys "tab_", "location_key" and
     * "time_zone_id"; renaming a key on one side only leaves that value unset.
     */
    public static DailyDetailsFragment newInstance(int tab, String key, String locationTimeZoneId) {
        Bundle bundle = new Bundle();
        bundle.putInt("tab_", tab);
        bundle.putString("location_key", key);
        bundle.putString("time_zone_id", locationTimeZoneId);
        DailyDetailsFragment dailyDetailsFragment = new DailyDetailsFragment();
        dailyDetailsFragment.setArguments(bundle);
        return dailyDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        ButterKnife.bind(this, view);
        // The title uses the same premium flag that is passed to the loader, so the
        // heading matches the loaded range.
        toolbar.setTitle(MyApplication.isPremium ? R.string.next_25_days : R.string.next_15_days);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Without arguments no adapter is created, no listener is registered and nothing hides the
        // loading indicator.
        if (getArguments() != null) {
            String locationTimeZoneId = getArguments().getString("time_zone_id");
            dailyList = new ArrayList<>();
            adapter = new DailyDetailsAdapter(getActivity(), dailyList, locationTimeZoneId);
            rvDaily.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvDaily.setAdapter(adapter);

            String key = getArguments().getString("location_key");
            // Unique id under which this fragment listens for results
            location.setId("" + System.currentTimeMillis());
            location.setLocationKey(key);
            location.setTab(getArguments().getInt("tab_"));
            // Registration comes before the load call so that any result delivered for this id has
            // a listener to reach.
            WeatherManager.getInstance().addListener(this, location.getId());
            DailyForecastLoader.load(getContext(), location, MyApplication.isPremium);
            // The load has already started even when offline; this check only shows a short notice
            // and cancels nothing.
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
        // A null handler means onDestroyView has run, so the alerts are dropped and the list is
        // left as it was.
        if (handler != null) {
            dailyList.clear();
            dailyList.addAll(alerts);
            handler.sendEmptyMessage(MSG_UPDATE_DAILY);
        }
    }

    @Override
    public void onHourlyForecastsLoaded(List<HourlyForecast> hourly, LocationModel location) {

    }

    @Override
    public void onForecastsLoaded(List<Forecast> hourly, LocationModel location) {

    }

    @Override
    public void onEarlierForecastsLoaded(List<Forecast> hourly, LocationModel location) {

    }

    @Override
    public void onDestroyView() {
        // The id is set in onCreateView only when arguments were present; the null check avoids
        // removing under an id that was never set.
        if (location != null && location.getId() != null) {
            WeatherManager.getInstance().removeListener(location.getId());
        }
        // The listener is removed first; any callback that still arrives afterwards finds a null
        // handler and does nothing.
        handler = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
