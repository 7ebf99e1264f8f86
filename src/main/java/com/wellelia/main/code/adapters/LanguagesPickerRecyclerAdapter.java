/*
 * Shows a list of choices as radio rows and moves the selection mark to whichever item is tapped.
 * The list passed to the constructor is used and changed in place: selection flags are written on
 * its items, and each changed row is rebound through notifyItemChanged. Click listeners exist only
 * while a row is attached to the window.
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

import java.util.ArrayList;

public class LanguagesPickerRecyclerAdapter extends RecyclerView.Adapter<LanguagesPickerRecyclerAdapter.LanguageViewHolder> {

    private final ArrayList<ListChoiceItem> items;
    private LayoutInflater inflater;

    public LanguagesPickerRecyclerAdapter(ArrayList<ListChoiceItem> items){
        this.items = items;
    }

    private ListChoiceItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Does nothing when the tapped item is already selected. Otherwise it clears every selected
     * item and marks every item whose key equals the tapped one, rebinding each changed row. For
     * example, with index 0 selected, a tap at index 2 rebinds rows 0 and 2.
     */
    private void selectItem(LanguageViewHolder holder, View view) {
        if (getItem(holder.getAdapterPosition()).isSelected()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                items.get(i).setSelected(false);
                this.notifyItemChanged(i);
            }
            if (items.get(i).getKey().equals(getItem(holder.getAdapterPosition()).getKey())) {
                items.get(i).setSelected(true);
                this.notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        holder.titleView.setText(getItem(position).getValue());
        // The icon is set in both branches because holders are recycled and may still show another
        // row's state.
        if (getItem(position).isSelected()) {
            holder.switchButton.setImageResource(R.drawable.ic_radio_active);
        }
        else {
            holder.switchButton.setImageResource(R.drawable.ic_radio_inactive);
        }
    }

    @Override
    @NonNull
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // The view type is the layout resource id
        return new LanguageViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull LanguageViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder's position is read inside selectItem when the click happens, so a row that
        // has moved still selects the item it now shows.
        holder.itemView.setOnClickListener(view -> selectItem(holder, view));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull LanguageViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the listener on detach pairs with setting it on attach.
        if (holder.itemView != null && holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.languages_picker_item;
    }

    static class LanguageViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView titleView;
        ImageView switchButton;

        LanguageViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
            switchButton = itemView.findViewById(R.id.switchButton);
        }
    }
}
