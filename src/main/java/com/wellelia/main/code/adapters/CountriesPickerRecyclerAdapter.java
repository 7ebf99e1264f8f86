/*
 * Shows a list of countries, each with a name, a flag looked up by the item's key, and a check
 * icon that follows the item's selected flag. Tapping a row flips that flag on the item itself and
 * asks RecyclerView to rebind the row, so the check icon redraws. The selection lives only in the
 * list elements, which the caller passed in. Click listeners are attached when a row is attached
 * to the window and removed when it is detached.
 */
package com.wellelia.main.code.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.ListChoiceItem;

import java.util.ArrayList;

/**
 * Adapter for Country Alert Picker
 */

public class CountriesPickerRecyclerAdapter extends RecyclerView.Adapter<CountriesPickerRecyclerAdapter.CountryViewHolder> {

    /**
     * The constructor keeps the caller's list reference, so selection changes made here are seen
     * by anyone holding the same list.
     */
    private final ArrayList<ListChoiceItem> items;

    private LayoutInflater inflater;

    public CountriesPickerRecyclerAdapter(ArrayList<ListChoiceItem> items) {
        this.items = items;
    }

    /**
     * Get the single Item from Data Set
     *
     * @param position position into collection
     * @return Item
     */
    private ListChoiceItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Handle click action into one of the items in the List
     *
     * @param holder View Holder instance
     * @param v      The active view
     */
    private void toggleSelection(CountryViewHolder holder, View v) {
        // The position is read at click time, not at bind time, so the toggle hits the row's
        // current item even after rows have moved.
        getItem(holder.getAdapterPosition()).setSelected(!getItem(holder.getAdapterPosition()).isSelected());
        // Rebinding runs onBindViewHolder again, which swaps the check icon to match the new flag.
        notifyItemChanged(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {

        holder.titleView.setText(getItem(position).getValue());

        if (getItem(position).isSelected()) {
            holder.switchView.setImageResource(R.drawable.ic_choice_check);
        } else {
            // Resource id 0 clears the image, so a recycled view does not keep a check mark from
            // an earlier row.
            holder.switchView.setImageResource(0);
        }

        // Bind flag into view
        Helper.setFlagImageByCountryCode(getItem(position).getKey(), holder.flagView);
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // The viewType is the layout resource id returned by getItemViewType, so it is passed
        // straight to inflate.
        View v = inflater.inflate(viewType, parent, false);
        return new CountryViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CountryViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The lambda captures the holder rather than a position, so toggleSelection looks up the
        // position when the tap happens.
        holder.rootView.setOnClickListener(v -> toggleSelection(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CountryViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row returns the same layout id, so there is a single view type and it doubles as
        // the layout to inflate.
        return R.layout.settings_countries_picker_item;
    }

    /**
     * Embedded class to set-up the View Holder
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {

        // Memory views
        View rootView;
        TextView titleView;
        ImageView switchView;
        ImageView flagView;

        CountryViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.title);
            TextView subtitleView = rootView.findViewById(R.id.subTitle);
            switchView = rootView.findViewById(R.id.switchButton);
            flagView = rootView.findViewById(R.id.flag);
        }
    }

}
