/*
 * Shows interest history rows, each with a date and a rate. addAll diffs the current rows against
 * a new list on the computation scheduler. Back on the main thread, it makes the new list the
 * adapter's data and dispatches the changes while keeping the scroll position. clear empties the
 * list in place.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.objects.InterestHistoryElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class InterestInfoRecyclerAdapter extends RecyclerView.Adapter<InterestInfoRecyclerAdapter.InterestViewHolder> {
    /**
     * Null until the first addAll, which getItemCount treats as zero rows. After a diff is
     * applied, this holds the very list passed to addAll rather than a copy.
     */
    private ArrayList<InterestHistoryElement> rows;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;

    /**
     * Rows are the same when their dates match and unchanged when their rates match, so a new rate
     * for an existing date is dispatched as a change.
     */
    private class InterestDiffCallback extends DiffUtil.Callback {
        private final ArrayList<InterestHistoryElement> oldList;
        private final ArrayList<InterestHistoryElement> newList;

        InterestDiffCallback(ArrayList<InterestHistoryElement> oldList, ArrayList<InterestHistoryElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getRate().equals(newList.get(newItemPosition).getRate());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getDate().equals(newList.get(newItemPosition).getDate());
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

    public InterestInfoRecyclerAdapter(LayoutInflater li, StrongRecyclerView rv, CompositeDisposable disposables) {
        super();
        inflater = li;
        this.recyclerView = rv;
        this.disposables = disposables;
    }

    @NonNull
    private InterestHistoryElement getElement(int position) {
        return rows.get(position);
    }

    /**
     * Saving and restoring the layout manager state around dispatchUpdatesTo keeps the visible
     * position while rows are inserted or removed.
     */
    private void applyDiff(ArrayList l, DiffUtil.DiffResult result) throws Exception {
        rows = l;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(this);
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    /**
     * Starting from an empty list on the first call makes the whole new list dispatch as
     * insertions. The diff is built against the rows held when addAll is called.
     */
    public void addAll(ArrayList<InterestHistoryElement> l) {
        if (rows == null) {
            rows = new ArrayList<>();
        }

        disposables.add(Observable.just(new InterestDiffCallback(rows, l))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r -> applyDiff(l, r), FileLogManager::e)
        );
    }

    public void clear() {
        if(rows != null){
            int count = rows.size();
            rows.clear();
            // count is taken before clearing, because the removal range needs the old size.
            notifyItemRangeRemoved(0, count);
        }
    }

    @Override
    public int getItemCount() {
        if (rows == null) {
            return 0;
        } else {
            return rows.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return getElement(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull InterestViewHolder holder, int position) {
        holder.date.setText(getElement(position).getDate());
        holder.rate.setText(getElement(position).getRate());
    }

    @NonNull
    @Override
    public InterestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // The view type is itself the layout resource id, so it is inflated directly.
        return new InterestViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // There is one row kind, and returning its layout id lets onCreateViewHolder inflate it
        // without a switch.
        return R.layout.interest_info_list_item;
    }

    static class InterestViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView rate;
        View root;

        InterestViewHolder(View view) {
            super(view);
            root = view;
            date = view.findViewById(R.id.date);
            rate = view.findViewById(R.id.rates);
        }
    }
}
