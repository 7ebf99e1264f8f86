/*
 * Displays a paged list of strategy elements, followed by a progress row while lastPage is false.
 * A new page goes through addToList, which copies the current items plus the page into one list on
 * a computation thread and passes it to addAll. addAll computes a DiffUtil result from the current
 * items to that list off the main thread, and applyDiffResult applies it on the main thread.
 * Applying swaps the items, dispatches the updates with the layout manager state saved around
 * them, and notifies the listener. A null or empty page marks the last page instead, which removes
 * the progress row.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.objects.StrategiesListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StrategiesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; onCreateViewHolder then builds one from the parent's context on first use.
     */
    private LayoutInflater inflater;
    /**
     * Null until the first addAll. The shown code never changes the list in place: applyDiffResult
     * replaces it with each new list on the main thread.
     */
    private List<StrategiesListElement> items;
    private final IStrategiesListAdapter listener;
    /**
     * While false, the list shows one extra progress row after the last item.
     */
    private boolean lastPage = false;
    private final StrongRecyclerView recyclerView;
    /**
     * Supplied by the caller, and each merge and diff subscription is added here, so disposing it
     * drops any pending work.
     */
    private final CompositeDisposable disposables;

    public StrategiesRecyclerAdapter(IStrategiesListAdapter listener, StrongRecyclerView recyclerView,
                                     LayoutInflater inflater, CompositeDisposable disposables) {
        this.listener = listener;
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.disposables = disposables;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());

        // View type 1 is the trailing progress row from getItemViewType, and every other type is a
        // strategy row.
        if (viewType == 1)
            return new StrategiesLoadingViewHolder(inflater.inflate(R.layout.list_progressbar, parent, false));

        return new StrategiesItemViewHolder(inflater.inflate(R.layout.strategies_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type check keeps the progress position, which has no element behind it, away from
        // getItem.
        if (holder instanceof StrategiesItemViewHolder && getItemViewType(position) == 0) {
            ((StrategiesItemViewHolder) holder).titleView.setText(getItem(position).getTitle());
            StringBuilder builder = new StringBuilder();
            builder.append(((StrategiesItemViewHolder) holder).timeframeView.getContext().getResources().getString(R.string.timeframe));
            builder.append(":  ");
            // Only the first timeframe is shown, and an empty array shows a dash, so {"H1","D1"}
            // yields the timeframe label, a colon, two spaces and H1.
            builder.append(getItem(position).getTimeframe().length > 0 ? getItem(position).getTimeframe()[0] : "-");
            ((StrategiesItemViewHolder) holder).timeframeView.setText(builder);
            ((StrategiesItemViewHolder) holder).bindClickListener(getItem(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        // Example: 5 items with more pages expected gives 6 rows, the sixth being the progress
        // row.
        return lastPage ? items.size() : items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the element's hashCode, so elements with equal hashes share an id.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items and lastPage false, position 5 is type 1; once lastPage is true, every
        // position is an item.
        return !lastPage && position == items.size() ? 1 : 0;
    }

    public void isLastPage() {
        // Passes the current flag back in, so neither the flag nor the rows change.
        isLastPage(lastPage);
    }

    public boolean getLastPage() {
        return lastPage;
    }

    public void isLastPage(boolean lastPage) {
        // Only the switch from false to true removes a row. The progress row sits at index
        // items.size(), so with 5 items row 5 is removed. Going back to false inserts nothing
        // here.
        if (!this.lastPage && lastPage) {
            if (items != null && items.size() > 0)
                notifyItemRemoved(items.size());
        }

        this.lastPage = lastPage;
    }

    /**
     * Rows match by id. A matched pair counts as unchanged only if the title and the creation time
     * are both equal, so changes to other fields are not redrawn by the diff.
     */
    private class StrategiesDiffCallback extends DiffUtil.Callback {
        private final List<StrategiesListElement> oldList;
        private final List<StrategiesListElement> newList;

        StrategiesDiffCallback(List<StrategiesListElement> oldStats, List<StrategiesListElement> newStats) {
            this.oldList = oldStats;
            this.newList = newStats;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTitle().equals((newList.get(newItemPosition).getTitle())) &&
                    oldList.get(oldItemPosition).getCreatedAt().equals((newList.get(newItemPosition).getCreatedAt()));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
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

    /*
     * Emits new items to subscriber after calculating updates
     * */
    public void addAll(List<StrategiesListElement> newItems) {
        // Gives the diff a non-null old list, so the first page comes out as pure inserts. The
        // progress row counts from here on.
        if (items == null) {
            items = new ArrayList<>();
            if (!lastPage) notifyItemInserted(0);
        }

        // The diff runs on a computation thread from the current items to newItems, and its result
        // is applied on the main thread, with errors sent to FileLogManager. newItems replaces the
        // whole list, so callers pass the full list, not just a page.
        disposables.add(Observable
                .just(new StrategiesDiffCallback(items, newItems))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> applyDiffResult(newItems, result), FileLogManager::e));
    }

    /*
     * Merges last and new items and emits one whole list
     * */
    public void addToList(List<StrategiesListElement> newItems) {
        // A null or empty page marks the last page, which removes the loading row when items exist.
        if (newItems == null || newItems.size() == 0) {
            isLastPage(true);
            return;
        }

        // The merge runs on a computation thread and, with no observeOn, calls addAll there;
        // addAll's own chain then moves the applied diff to the main thread.
        disposables.add(mergeList(newItems)
                .subscribeOn(Schedulers.computation())
                .subscribe(this::addAll, Throwable::printStackTrace));
    }

    /*
     * Returns merged list wrapped in Single as observable object
     * */
    private Single<List<StrategiesListElement>> mergeList(List<StrategiesListElement> newItems) {
        return Single.create(e -> emitMergedList(newItems, e));
    }

    /*
     * Emits a new list of the current items followed by the new ones
     * */
    private void emitMergedList(List<StrategiesListElement> newItems, SingleEmitter e) throws Exception {
        // Copies items, so a first list must already have been set through addAll. The current
        // list stays untouched for the diff; for example, 20 current items plus a page of 10 emits
        // a new list of 30.
        List<StrategiesListElement> newList = new ArrayList<>(items);
        newList.addAll(newItems);
        e.onSuccess(newList);
    }

    private void applyDiffResult(List<StrategiesListElement> newItems, DiffUtil.DiffResult result) throws Exception {
        // The size change decides whether the decorator is refreshed: 20 before and 30 after
        // triggers onRequireUpdateDecorator, while an equal count does not.
        int beforeSize = this.items != null ? this.items.size() : 0;
        int afterSize = newItems != null ? newItems.size() : 0;
        boolean decoratorRequiresUpdate = beforeSize != afterSize;

        // The items are swapped before dispatching, so the counts RecyclerView reads during the
        // updates match the new list.
        this.items = newItems;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The layout manager's state is saved before the updates and restored after them, so
            // the scroll position is kept across the inserted or removed rows.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(new ALUCorrectCallback(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        if (decoratorRequiresUpdate)
            listener.onRequireUpdateDecorator();
        // Called after every applied diff, even when no layout manager is set and nothing was
        // dispatched.
        listener.onItemsAdded();
    }

    private StrategiesListElement getItem(int position) {
        // There is no bounds check, so only item positions may be passed.
        return items.get(position);
    }

    static class StrategiesItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        AppCompatTextView timeframeView;

        StrategiesItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.title);
            timeframeView = itemView.findViewById(R.id.timeframe);
            ProgressBar loader = itemView.findViewById(R.id.progressBar1);
        }

        void bindClickListener(StrategiesListElement element, IStrategiesListAdapter listener) {
            // With a null listener, the click does nothing.
            rootView.setOnClickListener(v -> {
                if (listener != null)
                    listener.onClickListElement(element);
            });
        }
    }

    /**
     * Holds the list_progressbar row and has nothing to bind.
     */
    static class StrategiesLoadingViewHolder extends RecyclerView.ViewHolder {

        StrategiesLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
