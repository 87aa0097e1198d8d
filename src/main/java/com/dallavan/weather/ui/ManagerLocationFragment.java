/*
 * Shows the saved locations and lets the user choose, delete or add one. The list comes from
 * AppUtils and is shared with the adapter. Choices are reported to a ManagerListener by index: 0
 * is the current location and saved entries start at 1. Adding pushes a SearchLocationFragment,
 * which reports back through onLocationPicked. Every change to the list is followed by an adapter
 * notification and by saveLocations, which rewrites location_list.json.
 */
package com.dallavan.weather.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.utils.PreferenceHelper;
import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.bstech.weatherlib.utils.WeatherApi;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLocationFragment extends BaseFragment
		implements SearchLocationFragment.SearchListener, LocationAdapter.OnItemListener {

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.rv_location)
	RecyclerView rvLocation;
	@BindView(R.id.text_cur_location)
	TextView textCurLocation;
	/**
	 * Shares the list instance with the adapter, so each mutation below must be followed by the
	 * matching notify call or the rows go stale.
	 */
	private LocationAdapter adapter;
	private List<LocationModel> locations;
	/**
	 * Assigned only in newInstance; every use checks it for null first.
	 */
	private ManagerListener listener;

	public static ManagerLocationFragment newInstance(ManagerListener listener) {
		ManagerLocationFragment fragment = new ManagerLocationFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manager_location, container, false);
		ButterKnife.bind(this, view);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});

		locations = AppUtils.loadLocations(getContext());
		adapter = new LocationAdapter(locations, this, false);
		rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvLocation.setAdapter(adapter);

		// Falls back to an empty label when no current location name has been stored.
		textCurLocation.setText(PreferenceHelper.getInstance().getString("cur_location_name",
				""));
	}

	@OnClick(R.id.text_cur_location)
	public void onHomeClick() {
		if (listener != null) {
			// Index 0 always means the current location, which is not part of the saved list.
			listener.onLocationSelected(0);
		}
		closeSearch();
	}

	@OnClick(R.id.ll_add_location)
	public void onAddLocation() {
		// Puts the search screen over layout_main on the back stack, so its closeSearch, which
		// pops the back stack, returns here.
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.layout_main, SearchLocationFragment.newInstance(this))
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Serialises each location's key, address and listener key into a JSON array and overwrites
	 * location_list.json in the app files directory. An entry whose put fails is skipped rather
	 * than aborting the save. A write failure is only logged, which leaves the previous file
	 * contents. Two saved locations give an array of two objects.
	 */
	public void saveLocations() {
		JSONArray jsonArray = new JSONArray();
		for (LocationModel locationModel : locations) {
			try {
				JSONObject obj = new JSONObject();
				obj.put("location_key", locationModel.getKey());
				obj.put("location_address", locationModel.address);
				obj.put("location_listener_key", locationModel.getListenerKey());
				jsonArray.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		File file = new File(getContext().getFilesDir(), "location_list.json");
		try (Writer output = new BufferedWriter(new FileWriter(file))) {
			output.write(jsonArray.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(int position) {
		if (listener != null) {
			// Shifts by one to leave 0 for the current location, so tapping the first row (0)
			// reports 1.
			listener.onLocationSelected(position + 1);
		}
		closeSearch();
	}

	@Override
	public void onItemDelete(final int position) {
		new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialog)
				.setTitle(R.string.delete_location)
				.setMessage(R.string.msg_delete_location)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The model is read before removal because it is still needed for its
						// cache keys and the listener. The list is changed before
						// notifyItemRemoved, and the save comes last so the file reflects the
						// removal.
						LocationModel locationModel = locations.get(position);
						locations.remove(position);
						adapter.notifyItemRemoved(position);
						// Each location owns three cache files in the WeatherApi cache directory,
						// named by its key plus a suffix.
						deleteCacheFile(locationModel.getKey() + "_current.json");
						deleteCacheFile(locationModel.getKey() + "_hourly.json");
						deleteCacheFile(locationModel.getKey() + "_daily.json");
						if (listener != null) {
							listener.onLocationDeleted(locationModel, position + 1);
						}
						saveLocations();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * A missing file is simply skipped, so deleting a location that was never fetched is harmless.
	 */
	private void deleteCacheFile(String fileName) {
		File file = new File(WeatherApi.getCacheDir(getContext()), fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onLocationPicked(LocationModel locationModel) {
		if (listener != null) {
			for (LocationModel savedLocation : locations) {
				if (locationModel.getKey().equals(savedLocation.getKey())) {
					// return if location is existed
					return;
				}
			}

			locations.add(locationModel);
			adapter.notifyItemInserted(locations.size() - 1);
			locationModel.setPosition(locations.size());
			listener.onLocationInserted(locationModel);
		}
		saveLocations();
	}

	interface ManagerListener {
		void onLocationSelected(int position);

		void onLocationDeleted(LocationModel locationModel, int position);

		void onLocationInserted(LocationModel locationModel);
	}
}
