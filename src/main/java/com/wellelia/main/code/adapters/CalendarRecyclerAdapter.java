package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CalendarListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Adapter for the recycler view of the calendar page
 */

public class CalendarRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter position 0 is always the title row, and element i of items is shown at adapter
     * position i + 1. A null list means nothing has been added yet, so there are no rows at all,
     * not even the title.
     */
    private ArrayList<CalendarListElement> items;
    private final StrongRecyclerView recyclerView;
    private final ICalendarListAdapter listener;
    private final CompositeDisposable disposables;
    private Disposable pendingUpdate;

    private LayoutInflater inflater;

    public CalendarRecyclerAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, ICalendarListAdapter listener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    /**
     * Get an item from store
     *
     * @param position position
     * @return Calendar Event
     */
    private CalendarListElement getItem(int position) {
        // Maps an adapter position to a list index by skipping the title row: position 1 reads
        // items[0], and position 0 throws.
        return items.get(position - 1);
    }

    /**
     * Update the items in store and notify the adapter for it
     *
     * @param newItems   The new items
     * @param diffResult The result of DiffUtils comparison which will help to update only changed items
     * @throws Exception Throws an exception when it occurs
     */
    private void updateItems(ArrayList newItems, DiffUtil.DiffResult diffResult) throws Exception {

        int previousItemCount = 0;
        if (items != null)
            previousItemCount = items.size();

        int newItemCount = 0;
        if (newItems != null)
            newItemCount = newItems.size();

        // Computed before the list is replaced, because afterwards items already refers to
        // newItems.
        boolean conditionSizeChanged = previousItemCount != newItemCount;

        // replace the old items
        items = newItems;

        // update the cached current state of rv for scrolling back to position
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {

            // The layout state is saved before dispatching and restored afterwards, so the scroll
            // position survives the inserts and removals.
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();

            // Update the adapter
            diffResult.dispatchUpdatesTo(new ALUCorrectCallback(this) {

                // The diff ran over the bare list, so each reported position is shifted by one for
                // the title row: list index 0 becomes adapter position 1.
                @Override
                public int onCorrect(int position) {
                    // because of the additional item in store
                    return position + 1;
                }
            });

            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        // Only a change in count asks the listener to rebuild its decorator; updates that keep the
        // same size skip it.
        if (conditionSizeChanged)
            listener.onRequireUpdateDecorator();

        listener.onItemsAdded();
    }

    /**
     * Here is the central entry point where we need to execute all comparison job to provide only change items
     * in separate thread using background observer, and then calling the main update Thread
     * method @updateItems
     *
     * @param newItems The Items which will compared
     */
    public void addAll(ArrayList<CalendarListElement> newItems) {

        // The diff needs an old list. An empty one makes every new element an insert on the first
        // call.
        if (items == null)
            items = new ArrayList<>();

        // The diff runs on the computation scheduler, and its result is applied on the main
        // thread, where the adapter may be touched. Errors go to the file log. Adding the
        // subscription to disposables lets the owner cancel a pending update.
        // A newer call replaces an update that has not been applied yet, so every diff starts
        // from the list that is currently shown.
        if (pendingUpdate != null)
            disposables.remove(pendingUpdate);
        pendingUpdate = Observable.just(new CalendarDiffCallback(items, newItems))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> updateItems(newItems, result),
                                FileLogManager::e);
        disposables.add(pendingUpdate);
    }

    /**
     * Clear the storage
     */
    public void clear() {
        // Drops an update not applied yet and removes the rows below the title. A new list is put
        // in place, so a diff still reading the old one is not disturbed.
        if (pendingUpdate != null)
            disposables.remove(pendingUpdate);
        if (items != null) {
            int count = items.size();
            items = new ArrayList<>();
            notifyItemRangeRemoved(1, count);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        // One extra row for the title, so an empty list still shows the title.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        CalendarListElement item = getItem(position - 1);
        return item.hashCode();
    }

    /**
     * Number of calendar elements, without the title row.
     */
    public int getOriginalItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Title rows have nothing to bind.
        if (!(holder instanceof EventViewHolder)) return;

        int viewType = getItemViewType(position);
        if (viewType == 1) {

            EventViewHolder vh = (EventViewHolder) holder;

            vh.titleView.setText(getItem(position).getEvent());
            // The country view and the priority icon view are null-checked because the inflated
            // layout may not contain them.
            if (vh.countryView != null) {
                vh.countryView.setText(getItem(position).getCountryName());
            }

            // Reformats the stored timestamp to hour and minute only: a time part of 09:05:00
            // shows as 09:05.
            vh.timeView.setText(Helper.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", getItem(position).getTime()));

            // Priority arrives as a string from "1" to "3". Any other value leaves the text and
            // icon of a recycled holder as they were.
            switch (getItem(position).getPriority()) {
                case "1":
                    vh.priorityTitleView.setText(R.string.low);
                    if (vh.priorityIconView != null) {
                        vh.priorityIconView.setImageResource(R.drawable.ic_calendar_priority_low);
                    }
                    break;
                case "2":
                    vh.priorityTitleView.setText(R.string.medium);
                    if (vh.priorityIconView != null) {
                        vh.priorityIconView.setImageResource(R.drawable.ic_calendar_priority_medium);
                    }
                    break;
                case "3":
                    vh.priorityTitleView.setText(R.string.high);
                    if (vh.priorityIconView != null) {
                        vh.priorityIconView.setImageResource(R.drawable.ic_calendar_priority_hight);
                    }
                    break;
            }

            // Empty values are shown as "-".
            vh.previousView.setText(!getItem(position).getPrevious().equals("") ? getItem(position).getPrevious() : "-");
            vh.actualView.setText(!getItem(position).getActual().equals("") ? getItem(position).getActual() : "-");
            vh.forecastView.setText(!getItem(position).getForecast().equals("") ? getItem(position).getForecast() : "-");

            // bind flag into view
            Helper.setFlagImageByCountryCode(getItem(position).getCountryCode(), vh.flagView);

            // bind click listener
            vh.bindClickListener(getItem(position), listener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Falls back to the parent's inflater when none was passed to the constructor.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // Any type other than 1 gets the title layout; see getItemViewType.
        if (viewType != 1) {
            View v = inflater.inflate(R.layout.calendar_list_title, parent, false);
            return new TitleViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.calendar_list_item, parent, false);
            return new EventViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // the first row is the title
        if (position == 0) return 0;
        // Every row after the first is an event row. onBindViewHolder and onCreateViewHolder both
        // test for 1.
        return 1;
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {

        TitleViewHolder(View rootView) {
            super(rootView);
        }
    }

    /**
     * Embedded class to set-up the View Holder
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {

        // Memory views
        View rootView;
        TextView titleView;
        TextView timeView;
        ImageView flagView;
        TextView countryView;
        ImageView priorityIconView;
        TextView priorityTitleView;
        TextView previousView;
        TextView actualView;
        TextView forecastView;

        EventViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.title);
            timeView = rootView.findViewById(R.id.time);
            flagView = rootView.findViewById(R.id.flag);
            countryView = rootView.findViewById(R.id.country);
            priorityIconView = rootView.findViewById(R.id.priorityIcon);
            priorityTitleView = rootView.findViewById(R.id.priorityTitle);
            previousView = rootView.findViewById(R.id.previous);
            actualView = rootView.findViewById(R.id.actual);
            forecastView = rootView.findViewById(R.id.forecast);
        }

        /**
         * Bind a Click listener to the view
         *
         * @param event    The Element of the click action
         * @param listener The listener
         */
        void bindClickListener(CalendarListElement event, ICalendarListAdapter listener) {
            // Set on every bind, replacing the listener of the recycled view so that a click
            // reports the event that is bound now.
            rootView.setOnClickListener(v -> {
                listener.onClickElement(event);
            });
        }
    }

    /**
     * Wrapper class to compare two collections of Calendar Data Model
     */
    private class CalendarDiffCallback extends DiffUtil.Callback {

        /**
         * Positions here are plain list indices; the title offset is added in updateItems.
         */
        private final ArrayList<CalendarListElement> oldList;
        private final ArrayList<CalendarListElement> newList;

        CalendarDiffCallback(ArrayList<CalendarListElement> oldList, ArrayList<CalendarListElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Priority and country code are not compared, so a change to only those fields does
            // not rebind the row.
            return oldList.get(oldItemPosition).getEvent().equals(newList.get(newItemPosition).getEvent())
                    && oldList.get(oldItemPosition).getCountryName().equals(newList.get(newItemPosition).getCountryName())
                    && oldList.get(oldItemPosition).getTime().equals(newList.get(newItemPosition).getTime())
                    && oldList.get(oldItemPosition).getPrevious().equals(newList.get(newItemPosition).getPrevious())
                    && oldList.get(oldItemPosition).getActual().equals(newList.get(newItemPosition).getActual())
                    && oldList.get(oldItemPosition).getForecast().equals(newList.get(newItemPosition).getForecast());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Elements with the same id count as the same row, so their changes show as updates
            // instead of a removal and an insert.
            return (oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId())
            );
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty.
            return newList != null ? newList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }
    }
}
