/*
 * Shows an array of choice items as a single-select list, with one row per item holding its value
 * and a radio icon. The constructor records the last item already marked selected. A click, wired
 * when a row is attached and removed when it is detached, clears the mark on each other selected
 * item, marks the clicked one and refreshes the changed rows. getSelectedItem returns the most
 * recently picked item, or null if none was marked and nothing has been clicked.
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
import com.wellelia.main.code.objects.ListChoiceItem;

public class OneChoicePickerRecyclerAdapter extends RecyclerView.Adapter<OneChoicePickerRecyclerAdapter.OneChoicePickerViewHolder> {

    private final ListChoiceItem[] items;
    /**
     * Last item marked selected; stays null until the constructor finds one or a row is clicked.
     */
    private ListChoiceItem selectedItem;

    /**
     * Created from the first parent's context when needed, then reused for every row.
     */
    private LayoutInflater inflater;

    public OneChoicePickerRecyclerAdapter(ListChoiceItem[] items) {
        this.items = items;

        if (items != null && items.length > 0) {
            // When several items start out selected, the last one wins; for example, with items 1
            // and 3 marked, selectedItem ends up as item 3.
            for (int i = 0; i < items.length; i++) {
                if (getItem(i).isSelected()) {
                    selectedItem = getItem(i);
                }
            }
        }
    }

    private ListChoiceItem getItem(int position) {
        return items[position];
    }

    static class OneChoicePickerViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleView;
        ImageView radioIcon;

        OneChoicePickerViewHolder(@NonNull View parent) {
            super(parent);
            rootView = parent;

            titleView = parent.findViewById(R.id.title);
            TextView subTitleView = parent.findViewById(R.id.subTitle);
            radioIcon = parent.findViewById(R.id.switchButton);
        }
    }

    private void onChoiceClicked(OneChoicePickerRecyclerAdapter.OneChoicePickerViewHolder holder, View view) {
        for (int i = 0; i < items.length; i++) {
            // The clicked row is skipped here, so it is not cleared and then re-marked, and it is
            // refreshed only once below.
            if (getItem(i).isSelected() && i != holder.getAdapterPosition()) {
                getItem(i).setSelected(false);

                notifyItemChanged(i);
            }
        }

        // The flag is set before notifying, so the rebind draws the active radio icon.
        getItem(holder.getAdapterPosition()).setSelected(true);

        notifyItemChanged(holder.getAdapterPosition());

        selectedItem = getItem(holder.getAdapterPosition());
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public ListChoiceItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onBindViewHolder(@NonNull OneChoicePickerViewHolder holder, int position) {
        holder.titleView.setText(getItem(position).getValue());

        if (getItem(position).isSelected()) {
            holder.radioIcon.setImageResource(R.drawable.ic_radio_active);
        } else {
            holder.radioIcon.setImageResource(R.drawable.ic_radio_inactive);
        }
    }

    @NonNull
    @Override
    public OneChoicePickerRecyclerAdapter.OneChoicePickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        return new OneChoicePickerViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull OneChoicePickerRecyclerAdapter.OneChoicePickerViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The holder is captured rather than a position, so the click reads the row's current
        // adapter position when it happens.
        holder.rootView.setOnClickListener(view -> onChoiceClicked(holder, view));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull OneChoicePickerRecyclerAdapter.OneChoicePickerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Clearing on detach keeps a recycled holder from acting on a stale row.
        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one layout, and its id serves as the view type.
        return R.layout.one_choice_picker_item;
    }
}
