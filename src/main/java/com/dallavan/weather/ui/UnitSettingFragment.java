/*
 * Shows one toggle switch per unit setting, seeds each switch from a stored preference when the
 * view is built, and writes the new value back to the preferences as soon as the user moves a
 * switch. Each change also sets a flag. When the user leaves through the back path, that flag
 * decides whether the listener passed to newInstance is told to re-render. Boolean preferences map
 * to toggle positions 0 and 1. Speed and pressure instead store the index of the selected label,
 * so their label lists and the stored integers must stay in the same order.
 */
package com.dallavan.weather.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.ui.views.toggleswitch.BaseToggleSwitch;
import com.dallavan.weather.ui.views.toggleswitch.ToggleSwitch;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;

public class UnitSettingFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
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
     * Set only through newInstance and may be null, which onBackPressed checks before calling it.
     */
    private OnUnitChangeListener listener;
    /**
     * Becomes true on any switch change, even one back to the starting value, and nothing in this
     * class resets it, so every later back press still notifies.
     */
    private boolean unitChanged = false;

    public static UnitSettingFragment newInstance(OnUnitChangeListener listener) {
        UnitSettingFragment fragment = new UnitSettingFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_unit_setting, container, false);
        // Binding must come before setupViews, which uses the switch fields that ButterKnife fills
        // here.
        ButterKnife.bind(this, root);
        setupViews(root);
        return root;
    }

    private void setupViews(View root) {
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The index of each label is what speed_unit stores, so reordering this list changes the
        // meaning of saved values; the default of 2 read below selects the third label.
        ArrayList<String> speeds = new ArrayList<>();
        speeds.add("kph");
        speeds.add("mph");
        speeds.add("km/h");
        speeds.add("m/s");
        speeds.add("knots");
        speeds.add("ft/s");
        switchSpeed.setLabels(speeds);

        // pressure_unit likewise stores an index into this list, with 0, the first label, as its
        // default.
        ArrayList<String> pressures = new ArrayList<>();
        pressures.add("mBar");
        pressures.add("inHg");
        pressures.add("psi");
        pressures.add("bar");
        pressures.add("mmHg");
        switchPressure.setLabels(pressures);

        // Temperature, distance and precipitation put their true case at position 0, while time
        // format puts it at position 1. For example, is_24h_format true gives position 1, and
        // is_celsius_unit true gives position 0.
        int checkedPosition = PreferenceHelper.getInstance().getBoolean("is_celsius_unit", false) ? 0 : 1;
        switchTemperature.setCheckedTogglePosition(checkedPosition);
        checkedPosition = PreferenceHelper.getInstance().getBoolean("is_24h_format", false) ? 1 : 0;
        switchTimeFormat.setCheckedTogglePosition(checkedPosition);
        checkedPosition = PreferenceHelper.getInstance().getBoolean("is_km_unit", false) ? 0 : 1;
        switchDistance.setCheckedTogglePosition(checkedPosition);
        checkedPosition = PreferenceHelper.getInstance().getInt("speed_unit", 2);
        switchSpeed.setCheckedTogglePosition(checkedPosition);
        checkedPosition = PreferenceHelper.getInstance().getInt("pressure_unit", 0);
        switchPressure.setCheckedTogglePosition(checkedPosition);
        checkedPosition = PreferenceHelper.getInstance().getBoolean("is_mm_unit", false) ? 0 : 1;
        switchPrecipitation.setCheckedTogglePosition(checkedPosition);

        // The listeners are attached only after every position is seeded, so none of them can run
        // during seeding, whatever setCheckedTogglePosition does.
        switchTemperature.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // Each write goes to the preferences at once and mirrors the seeding rule, so
                // position 0 stores true.
                PreferenceHelper.getInstance().setBoolean("is_celsius_unit", position == 0);
                unitChanged = true;
            }
        });
        switchTimeFormat.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // Here position 1 stores true, matching the reversed mapping used when seeding the
                // time format switch.
                PreferenceHelper.getInstance().setBoolean("is_24h_format", position == 1);
                unitChanged = true;
            }
        });

        switchDistance.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                PreferenceHelper.getInstance().setBoolean("is_km_unit", position == 0);
                unitChanged = true;
            }
        });

        switchSpeed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                // The raw position is stored, so it only has meaning together with the order of
                // the speeds list.
                PreferenceHelper.getInstance().setInt("speed_unit", position);
                unitChanged = true;
            }
        });

        switchPressure.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                PreferenceHelper.getInstance().setInt("pressure_unit", position);
                unitChanged = true;
            }
        });
        switchPrecipitation.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position, boolean isChecked) {
                PreferenceHelper.getInstance().setBoolean("is_mm_unit", position == 0);
                unitChanged = true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Notifies only if some switch changed, then leaves the actual back handling to
        // BaseFragment.
        if (unitChanged) {
            if (listener != null) {
                listener.onChanged();
            }
        }
        super.onBackPressed();
    }

    /**
     * Package-private callback, implemented by the code that creates this fragment, which is told
     * on each back press once any unit has changed.
     */
    interface OnUnitChangeListener {
        void onChanged();
    }
}
