/*
 * Shows a single-choice list of signal options, each row with a title, a pair of images and a
 * radio icon. The constructor reads the initial selection from the items' own selected flags. A
 * row click clears every other selected item and marks the clicked one, then asks RecyclerView to
 * rebind the changed rows so their radio icons update. Callers read the chosen item through
 * getSelectedItem.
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
import com.wellelia.main.code.objects.SignalsListChoiceItem;

public class SignalsChoicePickerRecyclerAdapter extends RecyclerView.Adapter<SignalsChoicePickerRecyclerAdapter.PickerViewHolder> {

    /**
     * The items' own selected flags hold the selection state; selectedItem only caches the item
     * that was last marked.
     */
    private final SignalsListChoiceItem[] items;
    private LayoutInflater inflater;
    /**
     * Stays null when no item starts selected and no row has been clicked.
     */
    private SignalsListChoiceItem selectedItem;

    static class PickerViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView titleText;
        ImageView switchImage;
        ImageView pairLeftImage;
        ImageView pairRightImage;

        PickerViewHolder(View v) {
            super(v);
            rootView = v;
            titleText = v.findViewById(R.id.title);
            TextView subText = v.findViewById(R.id.subTitle);
            switchImage = v.findViewById(R.id.switchButton);
            pairLeftImage = v.findViewById(R.id.pairLeftImage);
            pairRightImage = v.findViewById(R.id.pairRightImage);
        }
    }

    public SignalsChoicePickerRecyclerAdapter(SignalsListChoiceItem[] items) {
        this.items = items;
        // If several items arrive already selected, the last one in array order becomes
        // selectedItem; a null or empty array leaves it null.
        if(items != null && items.length > 0) {
            for (int q=0; q<items.length; q++) {
                if(getItem(q).isSelected()) {
                    selectedItem = getItem(q);
                }
            }
        }
    }

    /**
     * Un-selects every other selected item before marking the clicked one, so after any click
     * exactly one item is selected. Each changed position is passed to notifyItemChanged so
     * onBindViewHolder redraws its radio icon.
     */
    private void onItemClick(PickerViewHolder holder, View view) {
        for (int q=0; q<items.length; q++) {
            if(getItem(q).isSelected() && q != holder.getAdapterPosition()) {
                getItem(q).setSelected(false);
                notifyItemChanged(q);
            }
        }
        getItem(holder.getAdapterPosition()).setSelected(true);
        notifyItemChanged(holder.getAdapterPosition());
        selectedItem = getItem(holder.getAdapterPosition());
    }

    private SignalsListChoiceItem getItem(int position) {
        return items[position];
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    public SignalsListChoiceItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onBindViewHolder(@NonNull PickerViewHolder holder, int position) {
        holder.titleText.setText(getItem(position).getValue());
        Helper.setSignalsImages(getItem(position).getValue(), getItem(position).getPair(), holder.pairLeftImage, holder.pairRightImage);

        // The radio icon is chosen from the item's flag on every bind, so recycled rows always
        // match the current selection.
        if(getItem(position).isSelected()) {
            holder.switchImage.setImageResource(R.drawable.ic_radio_active);
        } else {
            holder.switchImage.setImageResource(R.drawable.ic_radio_inactive);
        }
    }

    @NonNull
    @Override
    public PickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is created from the first parent's context and reused for all later rows.
        if(inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = inflater.inflate(viewType, parent, false);
        return new PickerViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull PickerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position is read from the holder when the click happens, not when the listener is
        // set, so it stays correct if rows move.
        holder.rootView.setOnClickListener(view -> onItemClick(holder, view));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull PickerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            // Removing the listener on detach pairs with setting it on attach, so a recycled
            // holder never keeps a listener from an earlier attach.
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.signals_choice_picker_item;
    }
}
