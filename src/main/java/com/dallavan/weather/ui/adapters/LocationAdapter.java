/*
 * Shows one line per place from a list held by reference and reports clicks by position to one
 * listener. With isSearch false each row also shows a delete control that reports onItemDelete;
 * with it true that control is hidden. Changes to the list show once the adapter is notified.
 */
package com.dallavan.weather.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bstech.weatherlib.models.LocationModel;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.List;

/**
 * Rows of places, for the saved list (with a delete control) and for search results.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.Holder> {

    public interface OnItemListener {
        void onItemClick(int position);

        void onItemDelete(int position);
    }

    private final List<LocationModel> items;
    /**
     * Must be non-null; the click handlers call it without a check.
     */
    private final OnItemListener listener;
    /**
     * Fixed for the adapter's lifetime, so delete visibility is set once per holder in
     * onCreateViewHolder rather than on each bind.
     */
    private final boolean isSearch;

    public LocationAdapter(List<LocationModel> items, OnItemListener listener, boolean isSearch) {
        this.items = items;
        this.listener = listener;
        this.isSearch = isSearch;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not captured at bind, so inserts and deletes don't shift the
                // reported index; NO_POSITION during a pending change is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
        holder.delete.setVisibility(isSearch ? View.GONE : View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same position rule as the row click, so deleting the right place relies on it.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemDelete(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LocationModel location = items.get(position);
        // Shows the address when it is non-empty; otherwise it shows the name.
        holder.place.setText(TextUtils.isEmpty(location.address) ? location.name : location.address);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView place;
        final TextView delete;

        Holder(View view) {
            super(view);
            place = view.findViewById(R.id.text_item_place);
            delete = view.findViewById(R.id.text_item_delete);
        }
    }
}
