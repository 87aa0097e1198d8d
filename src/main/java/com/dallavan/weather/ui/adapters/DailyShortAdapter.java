/*
 * Binds day entries to narrow rows beneath the daily chart and reports clicks by adapter position
 * to an optional listener. Setters provide the zone id, the column width and the icon x positions;
 * they take effect only on rows bound afterwards. Each bind sizes the row to exactly one column
 * and shifts its icon onto the matching chart x.
 */
package com.dallavan.weather.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bstech.weatherlib.models.DailyForecast;
import com.bstech.weatherlib.utils.WeatherApi;
import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.List;

/**
 * The strip of days under the daily chart: day, date and icon. Each row is one chart column wide,
 * so the rows line up with the chart's points.
 */
public class DailyShortAdapter extends RecyclerView.Adapter<DailyShortAdapter.Holder> {

    public interface OnDailyItemClickListener {
        void onDailyItemClick(int position);
    }

    private final Context context;
    private final List<DailyForecast> items;
    /**
     * Not final; when it changes, only rows bound afterwards show it.
     */
    private String timeZoneId;
    /**
     * The width of one column in pixels; 0 leaves rows at their layout width and skips the icon
     * shift.
     */
    private int distance2Cols;
    /**
     * The x of each day's icon in the rows' pixel space; it may be shorter than the item list, and
     * positions beyond it get no shift.
     */
    private List<Float> iconCoords;
    private OnDailyItemClickListener listener;

    public DailyShortAdapter(Context context, List<DailyForecast> items) {
        this.context = context;
        this.items = items;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setDistance2Cols(int distance2Cols) {
        this.distance2Cols = distance2Cols;
    }

    public void setListIconCoords(List<Float> iconCoords) {
        this.iconCoords = iconCoords;
    }

    public void setOnDailyItemClickListener(OnDailyItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_short, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the index stays right after items move; NO_POSITION
                // appears while a change is pending and is ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onDailyItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DailyForecast day = items.get(position);
        // A non-empty label is shown as given; otherwise the abbreviated weekday in the zone is
        // shown.
        holder.day.setText(TextUtils.isEmpty(day.label) ? WeatherApi.formatDate(timeZoneId, day.epochTime, "EEE") : day.label);
        holder.date.setText(WeatherApi.formatDate(timeZoneId, day.epochTime, "MM/dd"));
        holder.icon.setImageResource(WeatherApi.getWeatherIconRes(context, day.iconCode, false));
        if (distance2Cols > 0) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Each row becomes exactly one column wide, so row n spans n times the width to n+1
            // times the width.
            params.width = distance2Cols;
            holder.itemView.setLayoutParams(params);
            // The row centres its icon; this moves it onto the chart's icon x if that differs
            if (iconCoords != null && position < iconCoords.size()) {
                // The row centre is (position + 0.5) times the width. With a width of 100,
                // position 2 centres at 250, so an icon x of 262 shifts the icon 12 px right and
                // 240 shifts it 10 px left.
                holder.icon.setTranslationX(iconCoords.get(position) - (position + 0.5f) * distance2Cols);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView date;
        final ImageView icon;

        Holder(View view) {
            super(view);
            day = view.findViewById(R.id.text_item_day);
            date = view.findViewById(R.id.text_item_date);
            icon = view.findViewById(R.id.image_item_icon);
        }
    }
}
