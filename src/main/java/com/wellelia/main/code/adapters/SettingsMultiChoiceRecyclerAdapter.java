/*
 * Shows a multi-select list with a title row, one checkable row per item and a bottom divider. A
 * click toggles every item sharing the clicked row's key, then, when a picker is set, reports the
 * result. After emptyFull(true), a full selection is reported as two empty strings. Unchecking the
 * last checked item re-checks it without a report. Otherwise the comma-joined selected keys and a
 * subtitle from Helper.buildSubtitle are reported. The title and item rows are then refreshed.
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
import com.wellelia.main.code.interfaces.ISettingsMultiChoicePicker;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.ListChoiceItem;

import java.util.ArrayList;

public class SettingsMultiChoiceRecyclerAdapter extends RecyclerView.Adapter<SettingsMultiChoiceRecyclerAdapter.MultiChoiceViewHolder> {

    private final ISettingsMultiChoicePicker picker;

    /**
     * String resource for the title row; 0 leaves the layout's own text.
     */
    private int listTitleRes;

    private final ArrayList<ListChoiceItem> items;

    private LayoutInflater inflater;

    /**
     * When true, checking every item is reported as empty strings instead of the full key list.
     */
    private boolean emptyAllowed = false;

    public SettingsMultiChoiceRecyclerAdapter(
            LayoutInflater inflater,
            ArrayList<ListChoiceItem> items,
            ISettingsMultiChoicePicker picker
    ) {
        this.inflater = inflater;

        this.picker = picker;
        this.items = items;
    }

    private ListChoiceItem getItem(int position) {
        // Position 0 is the title row, so position p maps to item p - 1.
        return items.get(position - 1);
    }

    static class MultiChoiceViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleView;
        ImageView radioIcon;

        MultiChoiceViewHolder(@NonNull View parent) {
            super(parent);
            rootView = parent;

            titleView = parent.findViewById(R.id.title);
            radioIcon = parent.findViewById(R.id.radioButton);
        }
    }

    private void onItemClicked(SettingsMultiChoiceRecyclerAdapter.MultiChoiceViewHolder holder, View view) {
        // Both flags are worked out in the same pass as the toggle; for example, unchecking one of
        // 3 checked items leaves both false.
        boolean allSelected = true, noneSelected = true;

        for (ListChoiceItem i : items) {
            // Keys are compared with equals, so items sharing a key toggle together.
            if (getItem(holder.getAdapterPosition()).getKey().equals(i.getKey())) {
                i.setSelected(!i.isSelected());
            }

            if (!i.isSelected()) {
                allSelected = false;
            }
            if (i.isSelected()) {
                noneSelected = false;
            }
        }

        if (picker != null) {

            // Without emptyAllowed, a full selection falls to the last branch and lists every key.
            if (allSelected && emptyAllowed) {
                picker.onSetMultiChoiceValues("", "");
            } else if (noneSelected) {
                for (ListChoiceItem i : items) {
                    if (getItem(holder.getAdapterPosition()).getKey().equals(i.getKey())) {
                        i.setSelected(true);
                    }
                }
            } else {
                // Selected keys are joined in list order; for example, checked items a and c give
                // "a,c".
                StringBuilder keyValues = new StringBuilder();
                for (ListChoiceItem i : items) {
                    if (i.isSelected()) {
                        if (keyValues.length() != 0) {
                            keyValues.append(",");
                        }
                        keyValues.append(i.getKey());
                    }
                }
                picker.onSetMultiChoiceValues(keyValues.toString(), Helper.buildSubtitle(items));
            }

        }

        // Count items + 1 refreshes the title and every item row but not the divider.
        notifyItemRangeChanged(0, items.size() + 1);
    }

    public void emptyFull(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    @Override
    public int getItemCount() {
        // Adds two rows, the title and the divider.
        return items == null ? 0 : items.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (position >= items.size() + 1) {
            return 2;
        }

        return 1;
    }

    public void setListTitle(int listTitleRes) {
        this.listTitleRes = listTitleRes;
    }

    @Override
    public void onBindViewHolder(@NonNull MultiChoiceViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // A 0 resource leaves the title text unchanged.
                if (listTitleRes != 0) {
                    holder.titleView.setText(listTitleRes);
                }
                break;
            case 1:
                holder.titleView.setText(getItem(position).getValue());

                if (getItem(position).isSelected()) {
                    holder.radioIcon.setImageResource(R.drawable.ic_choice_check);
                } else {
                    // Resource 0 clears the image, so unchecked rows show no mark.
                    holder.radioIcon.setImageResource(0);
                }
                break;
        }
    }

    @NonNull
    @Override
    public SettingsMultiChoiceRecyclerAdapter.MultiChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.settings_choice_item, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_bottom_divider, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.settings_date_title, parent, false);
        }

        return new MultiChoiceViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SettingsMultiChoiceRecyclerAdapter.MultiChoiceViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only item rows respond to clicks.
        if (getItemViewType(holder.getAdapterPosition()) == 1) {
            holder.rootView.setOnClickListener(view -> onItemClicked(holder, view));
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SettingsMultiChoiceRecyclerAdapter.MultiChoiceViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            // Cleared on detach so a recycled holder does not keep an old listener.
            holder.rootView.setOnClickListener(null);
        }
    }
}
