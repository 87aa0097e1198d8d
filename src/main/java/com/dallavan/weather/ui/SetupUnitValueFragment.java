/*
 * Lets the user choose display units on a setup screen backed by PreferenceHelper. Six toggle
 * switches start at the stored values, and each writes its preference the moment it changes, so
 * nothing is batched. The Next button clears the setup_unit_value flag and notifies the
 * SetupListener.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;

public class SetupUnitValueFragment extends Fragment {

	@BindView(R.id.switch_temperature)
	ToggleSwitch switchTemperature;
	@BindView(R.id.switch_time_format)
	ToggleSwitch switchTimeFormat;
	@BindView(R.id.switch_distance)
	ToggleSwitch switchDistance;
	@BindView(R.id.switch_speed)
	ToggleSwitch switchSpeed;
	@BindView(R.id.switch_pressure)
	ToggleSwitch switchPressure;
	@BindView(R.id.switch_precipitation)
	ToggleSwitch switchPrecipitation;
	/**
	 * Assigned only in newInstance; onNext checks it for null.
	 */
	private SetupListener listener;

	public static SetupUnitValueFragment newInstance(SetupListener listener) {
		SetupUnitValueFragment fragment = new SetupUnitValueFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setup_unit_value, container, false);
		ButterKnife.bind(this, view);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// The label order defines the stored speed_unit integer; the default of 2 selects "km/h".
		ArrayList<String> speedUnits = new ArrayList<>();
		speedUnits.add("kph");
		speedUnits.add("mph");
		speedUnits.add("km/h");
		speedUnits.add("m/s");
		speedUnits.add("knots");
		speedUnits.add("ft/s");
		switchSpeed.setLabels(speedUnits);

		// pressure_unit stores the index into this list, so the default of 0 is "mBar".
		ArrayList<String> pressureUnits = new ArrayList<>();
		pressureUnits.add("mBar");
		pressureUnits.add("inHg");
		pressureUnits.add("psi");
		pressureUnits.add("bar");
		pressureUnits.add("mmHg");
		switchPressure.setLabels(pressureUnits);

		// Celsius maps to position 0, so the stored default of false starts the switch at position
		// 1. The change listener writes position == 0 to keep the two in step.
		switchTemperature.setCheckedTogglePosition(
				!PreferenceHelper.getInstance().getBoolean("is_celsius_unit", false) ? 1 : 0);
		// This switch uses the opposite sense: true means position 1.
		switchTimeFormat.setCheckedTogglePosition(
				PreferenceHelper.getInstance().getBoolean("is_24h_format", false) ? 1 : 0);
		switchDistance.setCheckedTogglePosition(
				!PreferenceHelper.getInstance().getBoolean("is_km_unit", false) ? 1 : 0);
		switchSpeed.setCheckedTogglePosition(
				PreferenceHelper.getInstance().getInt("speed_unit", 2));
		switchPressure.setCheckedTogglePosition(
				PreferenceHelper.getInstance().getInt("pressure_unit", 0));
		switchPrecipitation.setCheckedTogglePosition(
				!PreferenceHelper.getInstance().getBoolean("is_mm_unit", false) ? 1 : 0);

		switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
			@Override
			public void onToggleSwitchChanged(int position, boolean isChecked) {
				// Position 0 stores true, the inverse of the mapping used when the switch is
				// initialised.
				PreferenceHelper.getInstance().setBoolean("is_celsius_unit", position == 0);
			}
		});

		switchTimeFormat.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
			@Override
			public void onToggleSwitchChanged(int position, boolean isChecked) {
				// Position 1 stores true, matching the initial mapping above.
				PreferenceHelper.getInstance().setBoolean("is_24h_format", position == 1);
			}
		});

		switchDistance.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
			@Override
			public void onToggleSwitchChanged(int position, boolean isChecked) {
				// Like temperature, position 0 stores true, here for kilometres.
				PreferenceHelper.getInstance().setBoolean("is_km_unit", position == 0);
			}
		});

		switchSpeed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
			@Override
			public void onToggleSwitchChanged(int position, boolean isChecked) {
				PreferenceHelper.getInstance().setInt("speed_unit", position);
			}
		});

		switchPressure.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
			@Override
			public void onToggleSwitchChanged(int position, boolean isChecked) {
				PreferenceHelper.getInstance().setInt("pressure_unit", position);
			}
		});

		switchPrecipitation.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
			@Override
			public void onToggleSwitchChanged(int position, boolean isChecked) {
				// Position 0 stores true for millimetres, consistent with the inverted initial
				// mapping.
				PreferenceHelper.getInstance().setBoolean("is_mm_unit", position == 0);
			}
		});
	}

	@OnClick(R.id.btn_next)
	public void onNext() {
		// Marks unit setup as done before notifying, whether or not a listener is present.
		PreferenceHelper.getInstance().setBoolean("setup_unit_value", false);
		if (listener != null) {
			listener.onSetupCompleted();
		}
	}

	public interface SetupListener {
		void onSetupCompleted();
	}
}
