/*
 * Runs a location search as the user types and hands the chosen result back to a SearchListener.
 * Each text change calls LocationSearcher when the network is available. Results return through
 * the SearchCallback registered with WeatherManager in onCreateView and unregistered in onDestroy.
 * Results are applied only if they match the text still in the box. An empty non-live result
 * triggers a fallback search, and the list refresh is posted through uiHandler.
 */
package com.dallavan.weather.ui;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.weather.utils.AppUtils;
import com.dallavan.weather.ui.adapters.LocationAdapter;
import com.dallavan.weather.ui.views.AVLoadingIndicatorView;
import com.bstech.weatherlib.core.WeatherManager;
import com.bstech.weatherlib.search.LocationSearcher;
import com.bstech.weatherlib.models.LocationModel;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationFragment extends BaseFragment
		implements LocationAdapter.OnItemListener, LocationSearcher.SearchCallback {

	private static final int MSG_UPDATE_LIST = 21;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.search_view)
	SearchView searchView;
	@BindView(R.id.loading_indicator_view)
	AVLoadingIndicatorView loadingIndicatorView;
	@BindView(R.id.rv_location)
	RecyclerView rvLocation;
	/**
	 * Shared with the adapter; onSearchResults refills it in place, and the handler then tells the
	 * adapter to redraw.
	 */
	private List<LocationModel> locations = new ArrayList<>();
	private LocationAdapter adapter;
	private SearchListener listener;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE_LIST) {
				loadingIndicatorView.hide();
				rvLocation.scrollToPosition(0);
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	public static SearchLocationFragment newInstance(SearchListener listener) {
		SearchLocationFragment fragment = new SearchLocationFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_location, container, false);
		ButterKnife.bind(this, view);
		WeatherManager.getInstance().registerCallback(this);

		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});

		loadingIndicatorView.hide();

		// Expands the search field at once so the user can type without tapping it first.
		searchView.onActionViewExpanded();
		SearchManager searchManager =
				(SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(
				searchManager.getSearchableInfo(getActivity().getComponentName()));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Searching happens on every change, so submit only consumes the event. Trimming
				// makes whitespace-only text count as empty.
				performSearch(newText.trim());
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		});

		adapter = new LocationAdapter(locations, this, true);
		rvLocation.setLayoutManager(new LinearLayoutManager(getActivity()));
		rvLocation.setAdapter(adapter);
		return view;
	}

	/**
	 * Empty text clears the results and hides the spinner. Otherwise the spinner shows until
	 * results arrive, or it is hidden right away with a toast when there is no network.
	 */
	private void performSearch(String searchText) {
		if (searchText.isEmpty()) {
			loadingIndicatorView.hide();
			locations.clear();
			adapter.notifyDataSetChanged();
		} else {
			loadingIndicatorView.show();
			if (AppUtils.isNetworkAvailable(getContext())) {
				LocationSearcher.search(getContext(), searchText);
			} else {
				Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
				loadingIndicatorView.hide();
			}
		}
	}

	@Override
	public void onSearchResults(List<LocationModel> locationModels, String key, boolean isLive) {
		// Comparing against the trimmed current query discards stale replies; after typing "Par"
		// and then "Pari", results keyed "Par" are dropped.
		String searchText = searchView.getQuery().toString().trim();
		// ignore results for a query that is no longer in the search box
		if (key.equals(searchText)) {
			// Live results are shown even when empty. An empty non-live result instead starts a
			// fallback search for the same key.
			if (isLive || !locationModels.isEmpty()) {
				locations.clear();
				locations.addAll(locationModels);
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(MSG_UPDATE_LIST);
				}
			} else {
				LocationSearcher.searchFallback(getContext(), key);
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// Read before closeSearch, which pops this fragment.
		final LocationModel locationModel = locations.get(position);
		closeSearch();
		if (listener != null) {
			// Stamps the pick time as a millisecond string before handing the model on.
			locationModel.setAddedTime("" + System.currentTimeMillis());
			listener.onLocationPicked(locationModel);
		}
	}

	/**
	 * Search rows cannot be deleted, so this callback does nothing.
	 */
	@Override
	public void onItemDelete(int position) {

	}

	@Override
	public void onDestroy() {
		WeatherManager.getInstance().unregisterCallback();
		uiHandler = null;
		super.onDestroy();
	}

	@Override
	public void closeSearch() {
		searchView.onActionViewCollapsed();
		getActivity().getSupportFragmentManager().popBackStack();
	}

	public interface SearchListener {
		void onLocationPicked(LocationModel locationModel);
	}
}
