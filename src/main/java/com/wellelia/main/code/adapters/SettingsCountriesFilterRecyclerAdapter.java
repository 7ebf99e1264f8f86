/*
 * Builds the country filter list: a title at position 0, one row per element and a bottom divider
 * as the last row. Elements whose groupHead is -1 are group headers, and the rest are selectable
 * rows. Selection is tracked by groupHead. Clicking a row selects every element sharing its group,
 * passes that region's language list to the dialog listener and refreshes the rows. Group 9 also
 * asks the picker listener to open a country picker.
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
import com.wellelia.main.code.data.CalendarFilterCountries;
import com.wellelia.main.code.interfaces.ICountryAlertDialog;
import com.wellelia.main.code.interfaces.ISettingsCountriesRecyclerAdapter;
import com.wellelia.main.code.objects.SettingsCountriesFilterElement;

import java.util.ArrayList;

public class SettingsCountriesFilterRecyclerAdapter
        extends RecyclerView.Adapter<SettingsCountriesFilterRecyclerAdapter.CountriesFilterViewHolder> {

    /**
     * Receives the language codes for a newly chosen group; may be null.
     */
    private final ICountryAlertDialog dialogListener;
    /**
     * Asked to open the country picker when a group 9 row is clicked; may be null.
     */
    private final ISettingsCountriesRecyclerAdapter pickerListener;

    private final ArrayList<SettingsCountriesFilterElement> elements;

    private LayoutInflater inflater;

    /**
     * groupHead of the selected elements, or 0 when none starts selected.
     */
    private int selectedGroup = 0;

    public SettingsCountriesFilterRecyclerAdapter(
            LayoutInflater inflater,
            ArrayList<SettingsCountriesFilterElement> elements,
            ICountryAlertDialog dialogListener,
            ISettingsCountriesRecyclerAdapter pickerListener
    ) {
        this.inflater = inflater;

        this.dialogListener = dialogListener;
        this.pickerListener = pickerListener;
        this.elements = elements;

        // If selected elements carry different groupHeads, the last one decides selectedGroup.
        for (SettingsCountriesFilterElement e : elements) {
            if (e.selected) {
                selectedGroup = e.groupHead;
            }
        }
    }

    private SettingsCountriesFilterElement getElement(int position) {
        // Position 0 is the title row, so position p maps to element p - 1; for example, position
        // 1 is element 0.
        return elements.get(position - 1);
    }

    static class CountriesFilterViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleView;
        TextView subTitleView;
        ImageView radioIcon;

        CountriesFilterViewHolder(@NonNull View parent) {
            super(parent);
            rootView = parent;

            titleView = parent.findViewById(R.id.title);
            subTitleView = parent.findViewById(R.id.subTitle);
            radioIcon = parent.findViewById(R.id.radioButton);
        }
    }

    private void onElementClicked(SettingsCountriesFilterRecyclerAdapter.CountriesFilterViewHolder holder, View view) {
        // This runs before the same-group check, so clicking an already selected group 9 row still
        // opens the picker.
        if (getElement(holder.getAdapterPosition()).groupHead == 9 && pickerListener != null) {
            pickerListener.onCallCountryPicker();
        }

        // Re-clicking the selected group stops here, without callbacks or refresh.
        if (selectedGroup == getElement(holder.getAdapterPosition()).groupHead) {
            return;
        }

        selectedGroup = getElement(holder.getAdapterPosition()).groupHead;

        for (SettingsCountriesFilterElement element : elements) {
            // Every element with the clicked groupHead becomes selected, and all others are
            // cleared, so a group may show several marked rows.
            element.selected = element.groupHead == getElement(holder.getAdapterPosition()).groupHead;
        }

        if (dialogListener != null) {
            // Group 1 reports an empty array, and groups 2 to 8 report a region list from
            // CalendarFilterCountries. Any other group, including 9, reports nothing here.
            switch (getElement(holder.getAdapterPosition()).groupHead) {
                case 1:
                    dialogListener.onSelected(new String[]{});
                    break;
                case 2:
                    dialogListener.onSelected(CalendarFilterCountries.getAsiaLanguages());
                    break;
                case 3:
                    dialogListener.onSelected(CalendarFilterCountries.getEuropeLanguages());
                    break;
                case 4:
                    dialogListener.onSelected(CalendarFilterCountries.getAfricaLanguages());
                    break;
                case 5:
                    dialogListener.onSelected(CalendarFilterCountries.getOceaniaLanguages());
                    break;
                case 6:
                    dialogListener.onSelected(CalendarFilterCountries.getNaLanguages());
                    break;
                case 7:
                    dialogListener.onSelected(CalendarFilterCountries.getSaLanguages());
                    break;
                case 8:
                    dialogListener.onSelected(CalendarFilterCountries.getMeLanguages());
                    break;
            }
        }

        // Count size + 1 covers the title and every element row but not the divider; with 5
        // elements it refreshes positions 0 to 5.
        notifyItemRangeChanged(0, elements.size() + 1);
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the title and the divider; for example, 5 elements give 7 rows.
        return elements == null ? 0 : elements.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        // Uses the same one-position shift as the other lookups.
        return getElement(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 is the title, 1 a group header, 2 a selectable row and 3 the divider.
        if (position == 0) {
            return 0;
        }

        // The bounds test comes first, so getElement is never asked for the divider position; with
        // 5 elements, position 6 fails it and becomes type 3.
        if (elements.size() + 1 > position && getElement(position).groupHead == -1) {
            return 1;
        }

        if (position >= elements.size() + 1) {
            return 3;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsCountriesFilterRecyclerAdapter.CountriesFilterViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                holder.titleView.setText(R.string.countries_settings);
                break;
            case 1:
                holder.titleView.setText(getElement(position).title);
                break;
            case 2:
                holder.titleView.setText(getElement(position).title);

                // The subtitle is hidden when null or empty, so single-line rows collapse.
                if (getElement(position).subTitle != null && !getElement(position).subTitle.equals("")) {
                    holder.subTitleView.setVisibility(View.VISIBLE);
                    holder.subTitleView.setText(getElement(position).subTitle);
                } else {
                    holder.subTitleView.setVisibility(View.GONE);
                }

                // Group 9 rows show list icons instead of radio icons.
                if (getElement(position).groupHead == 9) {
                    if (getElement(position).selected) {
                        holder.radioIcon.setImageResource(R.drawable.ic_list_active);
                    } else {
                        holder.radioIcon.setImageResource(R.drawable.ic_list_inactive);
                    }
                } else {
                    if (getElement(position).selected) {
                        holder.radioIcon.setImageResource(R.drawable.ic_radio_active);
                    } else {
                        holder.radioIcon.setImageResource(R.drawable.ic_radio_inactive);
                    }
                }

                break;
        }
    }

    @NonNull
    @Override
    public SettingsCountriesFilterRecyclerAdapter.CountriesFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = null;
        // Type 0 falls through to the title layout.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.settings_list_group, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.settings_date_list_item, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_bottom_divider, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.settings_date_title, parent, false);
        }

        return new CountriesFilterViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SettingsCountriesFilterRecyclerAdapter.CountriesFilterViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Only selectable rows get a click listener; the title, headers and divider stay inert.
        if (getItemViewType(holder.getAdapterPosition()) == 2) {
            holder.rootView.setOnClickListener(view -> onElementClicked(holder, view));
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SettingsCountriesFilterRecyclerAdapter.CountriesFilterViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Cleared on detach so a recycled holder of another type does not keep an old listener.
        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }
}
