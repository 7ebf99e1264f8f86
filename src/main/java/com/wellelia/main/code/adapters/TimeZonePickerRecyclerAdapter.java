/*
 * Shows time zone labels with their values from two parallel arrays and keeps one picked index.
 * The picked row is drawn with an accent background and white text, while other rows use the plain
 * ripple and a theme color. Clicking another row moves the index, rebinds the old and new rows,
 * and tells the item decoration to skip the new one. Click handlers exist only while a row is
 * attached to the window.
 */
package com.wellelia.main.code.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.data.TimeZoneHelper;
import com.wellelia.main.code.managers.SmartItemDecoration;

public class TimeZonePickerRecyclerAdapter extends RecyclerView.Adapter<TimeZonePickerRecyclerAdapter.TimeZoneViewHolder>{
    /**
     * Starts at the index given by the caller and changes only through a click on another row.
     */
    private int pickedIndex;
    private LayoutInflater inflater;
    private final String[] labels;
    private final String[] values;
    private final SmartItemDecoration itemDecoration;
    /**
     * Chosen once in the constructor: primary text color in day mode, white in night mode. A later
     * mode change keeps this value.
     */
    private final int textColor;

    public TimeZonePickerRecyclerAdapter(Context context, String[] labels, String[] values, int pickedIndex, SmartItemDecoration itemDecoration) {
        this.labels = labels;
        this.values = values;
        this.pickedIndex = pickedIndex;
        this.itemDecoration = itemDecoration;

        textColor = !MainApp.isNightMode() ? ContextCompat.getColor(context, R.color.colorPrimaryText) : Color.WHITE;
    }

    @Override
    @NonNull
    public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());

        // The view type is the layout id itself, so it can be inflated directly.
        return new TimeZoneViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull TimeZoneViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Clicks are wired on attach and cleared on detach rather than in bind. The handler reads
        // the holder's adapter position at click time, not at attach time.
        holder.rootView.setOnClickListener((View v) -> onItemClicked(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull TimeZoneViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.rootView != null && holder.rootView.hasOnClickListeners())
            holder.rootView.setOnClickListener(null);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeZoneViewHolder holder, int position) {
        // The label goes into valueView and the entry from values into countriesView. values needs
        // at least as many entries as labels, since the row count comes from labels.
        holder.valueView.setText(getLabelAt(position));
        holder.countriesView.setText(getValueAt(position));

        if (position == pickedIndex) {
            holder.rootView.setBackgroundResource(R.drawable.accent_list_ripple);
            holder.valueView.setTextColor(Color.WHITE);
            holder.countriesView.setTextColor(Color.WHITE);

            // The decoration is told to skip the picked row each time that row is bound.
            if (itemDecoration != null)
                itemDecoration.setSkipItem(position);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.dialog_list_ripple);
            holder.valueView.setTextColor(textColor);
            holder.countriesView.setTextColor(textColor);
        }
    }

    @Override
    public int getItemCount() {
        return labels == null ? 0 : labels.length;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.timezone_picker_item;
    }

    public String getPicked() {
        // Looks the index up through TimeZoneHelper, not through the values array given to this
        // adapter.
        return TimeZoneHelper.getValueByIndex(pickedIndex);
    }

    public int getPickedIndex() {
        return pickedIndex;
    }

    private String getValueAt(int position) {
        return values[position];
    }

    private String getLabelAt(int position) {
        return labels[position];
    }

    private void onItemClicked(TimeZoneViewHolder holder, View v) {
        // Clicking the row that is already picked changes nothing.
        if (holder.getAdapterPosition() == pickedIndex)
            return;

        int previous = pickedIndex;
        pickedIndex = holder.getAdapterPosition();

        // Both rows are rebound: with 3 picked and a click on 7, row 3 gets the plain ripple and
        // row 7 the accent one.
        notifyItemChanged(previous);
        notifyItemChanged(pickedIndex);
        if (itemDecoration != null)
            itemDecoration.setSkipItem(pickedIndex);
    }

    static class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        TextView valueView;
        TextView countriesView;
        View rootView;

        TimeZoneViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            valueView = itemView.findViewById(R.id.timezoneValue);
            countriesView = itemView.findViewById(R.id.timezoneCountries);
        }
    }
}
