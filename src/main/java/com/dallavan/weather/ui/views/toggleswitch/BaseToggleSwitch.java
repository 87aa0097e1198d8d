/*
 * Builds a horizontal row of equal-weight TextView toggles and keeps one index marked through
 * checkedPosition. The constructor reads android:entries and, when present, creates the toggles at
 * once; setLabels can replace them later. Every change to the labels, the padding or the checked
 * index goes through updateToggles, which restyles all children. A user click is the only path
 * that reaches the listener.
 */
package com.dallavan.weather.ui.views.toggleswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weather.weather_forecast.weather_radar.weather_tomorrow.R;

import java.util.ArrayList;

/**
 * A row of labelled toggles of which exactly one is checked. The labels come from setLabels or,
 * when the code sets none, from android:entries in the layout.
 */
public class BaseToggleSwitch extends LinearLayout implements View.OnClickListener {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChanged(int position, boolean isChecked);
    }

    private OnToggleSwitchChangeListener listener;
    /**
     * Starts at 0, so the first toggle shows checked until told otherwise; it is not clamped to
     * the number of toggles, and an index with no child leaves none checked.
     */
    private int checkedPosition;
    /**
     * Left, top, right, bottom in px, reapplied to every toggle by updateToggles.
     */
    private int[] padding;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float dp = getResources().getDisplayMetrics().density;
        // Defaults to 12dp at the sides and 8dp at top and bottom; at density 2 this is 24, 16,
        // 24, 16 px.
        padding = new int[]{(int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp)};
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        // Null when the layout gives no entries; the row then stays empty until setLabels is
        // called.
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            ArrayList<String> labels = new ArrayList<>();
            for (CharSequence entry : entries) {
                labels.add(entry.toString());
            }
            setLabels(labels);
        }
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the toggles with one TextView per label; the checked position is kept.
     */
    public void setLabels(ArrayList<String> labels) {
        removeAllViews();
        for (String label : labels) {
            TextView toggle = new TextView(getContext());
            toggle.setText(label);
            toggle.setGravity(Gravity.CENTER);
            toggle.setMaxLines(1);
            toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            toggle.setOnClickListener(this);
            // Weight 1 with wrap width shares the spare width evenly among the toggles.
            addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
        // Styles after all children exist, so the kept checked position marks the matching new
        // toggle.
        updateToggles();
    }

    public void setTogglePadding(int left, int top, int right, int bottom) {
        padding = new int[]{left, top, right, bottom};
        updateToggles();
    }

    /**
     * Checks the toggle at position without calling the listener.
     */
    public void setCheckedTogglePosition(int position) {
        checkedPosition = position;
        updateToggles();
    }

    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    @Override
    public void onClick(View v) {
        // The child index equals the label index because setLabels adds only toggles, in label
        // order.
        int position = indexOfChild(v);
        // Tapping the already checked toggle changes nothing and is not reported, so the listener
        // only ever receives true.
        if (position == checkedPosition) {
            return;
        }
        setCheckedTogglePosition(position);
        if (listener != null) {
            listener.onToggleSwitchChanged(position, true);
        }
    }

    private void updateToggles() {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setLabels adds only TextViews.
            TextView toggle = (TextView) getChildAt(i);
            boolean checked = i == checkedPosition;
            toggle.setSelected(checked);
            toggle.setPadding(padding[0], padding[1], padding[2], padding[3]);
            toggle.setBackgroundColor(ContextCompat.getColor(getContext(),
                    checked ? R.color.views_toggle_checked : R.color.views_toggle_unchecked));
            toggle.setTextColor(ContextCompat.getColor(getContext(),
                    checked ? R.color.views_toggle_text_checked : R.color.views_toggle_text_unchecked));
        }
    }
}
