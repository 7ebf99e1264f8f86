/*
 * Shows exchange holidays in a RecyclerView with a single row layout. addAll diffs the new list
 * against the current one on the computation thread and applies the result on the main thread,
 * keeping the scroll position. Each row shows the holiday name, the country name and a flag chosen
 * by country code.
 */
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
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.HolidaysListElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class HolidaysListRecyclerAdapter extends RecyclerView.Adapter<HolidaysListRecyclerAdapter.HolidayViewHolder> {
    private LayoutInflater inflater;
    /**
     * Holds the list object last passed to addAll, not a copy. It stays null until addAll first
     * runs.
     */
    private ArrayList<HolidaysListElement> elements;
    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;

    private class HolidaysDiffCallback extends DiffUtil.Callback {
        private final ArrayList<HolidaysListElement> oldList;
        private final ArrayList<HolidaysListElement> newList;

        HolidaysDiffCallback(ArrayList<HolidaysListElement> oldList, ArrayList<HolidaysListElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Identity and contents use the same three fields. A matched pair therefore never
            // counts as changed, and any field change shows up as a removal plus an insertion.
            return (
                    oldList.get(oldItemPosition).getCountryCode().equals(newList.get(newItemPosition).getCountryCode()) &&
                    oldList.get(oldItemPosition).getExchangeName().equals(newList.get(newItemPosition).getExchangeName()) &&
                    oldList.get(oldItemPosition).getHoliday().equals(newList.get(newItemPosition).getHoliday())
            );
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return (
                    oldList.get(oldItemPosition).getCountryCode().equals(newList.get(newItemPosition).getCountryCode()) &&
                    oldList.get(oldItemPosition).getExchangeName().equals(newList.get(newItemPosition).getExchangeName()) &&
                    oldList.get(oldItemPosition).getHoliday().equals(newList.get(newItemPosition).getHoliday())
            );
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldList != null ? oldList.size() : 0;
        }
    }

    public HolidaysListRecyclerAdapter(StrongRecyclerView rv, CompositeDisposable disposables) {
        super();
        this.recyclerView = rv;
        this.disposables = disposables;
    }

    @NonNull
    private HolidaysListElement getElement(int position) {
        return elements.get(position);
    }

    /**
     * The list is swapped in before dispatch, so the notifications and the binds they cause see
     * the new rows. The layout state is saved and restored around the dispatch to keep the scroll
     * position. Without a view or layout manager, only the list changes.
     */
    private void applyDiff(ArrayList l, DiffUtil.DiffResult result) throws Exception {
        elements = l;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(this);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    public void addAll(ArrayList<HolidaysListElement> l) {
        // An empty list stands in for the first load, so the diff reports every new row as an
        // insertion.
        if (elements == null) {
            elements = new ArrayList<>();
        }

        // The callback takes the current list now, on the caller's thread. calculateDiff runs on
        // the computation thread, and applyDiff runs on the main thread. Failures are only logged.
        disposables.add(Observable.just(new HolidaysDiffCallback(elements, l))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r -> applyDiff(l, r), FileLogManager::e)
        );
    }

    public void clear() {
        // Empties the current list in place and sends no change notification.
        if (elements != null) {
            elements.clear();
        }
    }

    @Override
    public int getItemCount() {
        if (elements == null) {
            return 0;
        } else {
            return elements.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode, so equal elements share an id.
        return getElement(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull HolidayViewHolder holder, int position) {
        holder.title.setText(getElement(position).getHoliday());
        holder.countryName.setText(getElement(position).getCountryName());
        // The flag image is set from the country code, not the country name shown above it.
        Helper.setFlagImageByCountryCode(getElement(position).getCountryCode(), holder.flag, true);
    }

    @NonNull
    @Override
    public HolidayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // The view type is itself the layout resource to inflate, as getItemViewType returns.
        return new HolidayViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, and that type is the layout id, so onCreateViewHolder can
        // inflate it without a switch.
        return R.layout.holidays_list_item;
    }

    static class HolidayViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView flag;
        TextView countryName;
        View root;

        HolidayViewHolder(View view) {
            super(view);
            root = view;
            title = view.findViewById(R.id.title);
            flag = view.findViewById(R.id.flag);
            countryName = view.findViewById(R.id.country_name);
        }
    }
}
