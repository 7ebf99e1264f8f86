/*
 * Builds the date filter list: a title row, radio options, date fields (elements with a non-zero
 * groupChild) and a bottom divider. Selecting an option reports its index to the picker and
 * appends that option's sub-items to the end of the list. An option whose groupHead is 0 also
 * removes every child element. Clicking a date field opens a date dialog seeded with the field's
 * current value. The picked date, in yyyy-MM-dd form, goes to the picker as a from date or a to
 * date and is written into the field's subtitle.
 */
package com.wellelia.main.code.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.interfaces.ISettingsDateFilterPicker;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.SettingsDateFilterElement;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SettingsDateFilterRecyclerAdapter
        extends RecyclerView.Adapter<SettingsDateFilterRecyclerAdapter.DateFilterViewHolder> {

    /**
     * Receives the chosen option index and dates; may be null.
     */
    private final ISettingsDateFilterPicker picker;

    /**
     * This is the caller's own list, and the constructor and clicks add elements to it and remove
     * them, so the caller sees the changes.
     */
    private final ArrayList<SettingsDateFilterElement> elements;

    private LayoutInflater inflater;

    /**
     * index of the selected option, or 0 when none starts selected.
     */
    private int selectedIndex = 0;

    public SettingsDateFilterRecyclerAdapter(
            LayoutInflater inflater,
            ArrayList<SettingsDateFilterElement> elements,
            ISettingsDateFilterPicker picker
    ) {
        this.inflater = inflater;

        this.picker = picker;
        this.elements = elements;

        // Sub-items are collected first so the list is not modified while iterating
        ArrayList<SettingsDateFilterElement> subItemsToAdd = new ArrayList<>();

        // The last selected element sets selectedIndex, but the sub-items of every selected
        // element are appended.
        for (SettingsDateFilterElement e : elements) {
            if (e.selected) {
                selectedIndex = e.index;

                if (e.subItems != null && e.subItems.size() > 0) {
                    subItemsToAdd.addAll(e.subItems);
                }
            }
        }

        this.elements.addAll(subItemsToAdd);
    }

    private SettingsDateFilterElement getElement(int position) {
        // Position 0 is the title row, so position p maps to element p - 1.
        return elements.get(position - 1);
    }

    static class DateFilterViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleView;
        TextView subTitleView;
        ImageView radioIcon;

        DateFilterViewHolder(@NonNull View parent) {
            super(parent);
            rootView = parent;

            titleView = parent.findViewById(R.id.title);
            subTitleView = parent.findViewById(R.id.subTitle);
            radioIcon = parent.findViewById(R.id.radioButton);
        }
    }

    private void showDatePicker(Context context, SettingsDateFilterElement element) {
        try {
            // Starts from today; only a subtitle other than "--" replaces it, parsed with the same
            // pattern onDateSet writes.
            Calendar selectedDate = (Calendar) Calendar.getInstance().clone();

            if (!element.subTitle.equals("--")) {
                selectedDate.setTime(new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale()).parse(element.subTitle));
            }

            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    (d, y, m, dd) -> onDateSet(element, d, y, m, dd),
                    selectedDate);

            datePickerDialog.vibrate(false);
            datePickerDialog.dismissOnPause(true);
            datePickerDialog.setThemeDark(MainApp.isNightMode());

            try {
                // The context must be a FragmentActivity; otherwise the cast failure is logged and
                // no dialog appears.
                datePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "SettingsDatePickerDialog");
            } catch (ClassCastException e) {
                FileLogManager.e(e);
            }
        } catch (Exception e) {
            // Parse and dialog errors are ignored
        }
    }

    private void onDateSet(SettingsDateFilterElement element, DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The current time of day is kept, and only the year, month and day are replaced.
        // monthOfYear goes straight into Calendar.MONTH, so it must be zero-based.
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, monthOfYear);

        String date = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale()).format(calendar.getTime());

        if (picker != null) {
            // Index 98 marks the from-date field, and any other index is treated as the to date.
            if (element.index == 98) {
                picker.onSetFromDatePicker(date);
            } else {
                picker.onSetToDatePicker(date);
            }
        }

        // Each element sharing the index gets the date, and row i + 1 is refreshed because of the
        // title row.
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).index == element.index) {
                elements.get(i).subTitle = date;

                notifyItemChanged(i + 1);
            }
        }
    }

    private void onDateFieldClicked(SettingsDateFilterRecyclerAdapter.DateFilterViewHolder holder, View view) {
        showDatePicker(holder.rootView.getContext(), getElement(holder.getAdapterPosition()));
    }

    private void onFilterItemClicked(SettingsDateFilterRecyclerAdapter.DateFilterViewHolder holder, View view) {
        // Re-clicking the selected option does nothing.
        if (selectedIndex == getElement(holder.getAdapterPosition()).index) {
            return;
        }

        selectedIndex = getElement(holder.getAdapterPosition()).index;

        for (SettingsDateFilterElement e : elements) {
            // Elements with the clicked index are marked selected, and all others, date fields
            // included, are cleared.
            e.selected = e.index == getElement(holder.getAdapterPosition()).index;
        }

        if (picker != null) {
            picker.onSetDatePickerIndex(getElement(holder.getAdapterPosition()).index);
        }

        if (getElement(holder.getAdapterPosition()).subItems != null
                && getElement(holder.getAdapterPosition()).subItems.size() > 0) {
            // Sub-items go at the end, and the insert starts at fromItem + 1 because of the title;
            // for example, 3 elements plus 2 sub-items insert positions 4 and 5.
            int fromItem = elements.size();
            elements.addAll(getElement(holder.getAdapterPosition()).subItems);

            notifyItemRangeInserted(fromItem + 1, elements.size() - fromItem);
        }

        List<Integer> removeElements = new ArrayList<Integer>();

        // Only an option with groupHead 0 removes elements, and it collects each one whose
        // groupChild is non-zero.
        if (getElement(holder.getAdapterPosition()).groupHead == 0) {
            for (int i = 0; i < elements.size(); i++) {
                if (elements.get(i).groupChild == 0) {
                    continue;
                }

                removeElements.add(i);
            }

            if (removeElements.size() > 0) {
                // Indices are removed from highest to lowest so earlier removals do not shift
                // those still pending; for example, 4 is removed before 3, and rows 5 and 4 are
                // notified.
                Collections.reverse(removeElements);

                for (int i : removeElements) {
                    elements.remove(i);
                    notifyItemRemoved(i + 1);
                }
            }
        }

        // The title and every remaining element are refreshed, so the radio marks follow the new
        // selection. For example, 4 elements left give count 5, which covers positions 0 to 4.
        notifyItemRangeChanged(0, elements.size() + 1);
    }

    @Override
    public int getItemCount() {
        // Adds two rows, the title and the divider.
        return elements == null ? 0 : elements.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return getElement(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        // Checked before getElement so the divider position never reads past the list.
        if (position >= elements.size() + 1) {
            return 3;
        }

        // A non-zero groupChild marks a date field (type 2), and other elements are radio options
        // (type 1).
        if (getElement(position).groupChild != 0) {
            return 2;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull DateFilterViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                holder.titleView.setText(R.string.date_filter);
                break;
            case 1:
                holder.titleView.setText(getElement(position).title);

                if (getElement(position).subTitle != null && !getElement(position).subTitle.equals("")) {
                    holder.subTitleView.setVisibility(View.VISIBLE);
                    holder.subTitleView.setText(getElement(position).subTitle);
                } else {
                    holder.subTitleView.setVisibility(View.GONE);
                }

                if (getElement(position).selected) {
                    holder.radioIcon.setImageResource(R.drawable.ic_radio_active);
                } else {
                    holder.radioIcon.setImageResource(R.drawable.ic_radio_inactive);
                }
                break;
            // Date fields show only their title and subtitle, without a radio icon.
            case 2:
                holder.titleView.setText(getElement(position).title);

                if (getElement(position).subTitle != null && !getElement(position).subTitle.equals("")) {
                    holder.subTitleView.setVisibility(View.VISIBLE);
                    holder.subTitleView.setText(getElement(position).subTitle);
                } else {
                    holder.subTitleView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @NonNull
    @Override
    public SettingsDateFilterRecyclerAdapter.DateFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = null;
        switch (viewType) {
            case 2:
                view = inflater.inflate(R.layout.settings_date_second_list_item, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_bottom_divider, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_date_list_item, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.settings_date_title, parent, false);
        }

        return new DateFilterViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SettingsDateFilterRecyclerAdapter.DateFilterViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Date fields open the picker, options change the selection, and the title and divider get
        // no listener.
        if (getItemViewType(holder.getAdapterPosition()) == 2) {
            holder.rootView.setOnClickListener(view -> onDateFieldClicked(holder, view));
        }

        if (getItemViewType(holder.getAdapterPosition()) == 1) {
            holder.rootView.setOnClickListener(view -> onFilterItemClicked(holder, view));
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SettingsDateFilterRecyclerAdapter.DateFilterViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            // Cleared on detach so a recycled holder does not keep a listener for another row
            // type.
            holder.rootView.setOnClickListener(null);
        }
    }
}
