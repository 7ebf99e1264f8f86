/*
 * Displays a paged list of video analytics elements through IBaseVideoAnalAltAdapter, with a
 * progress row after the items while lastPage is false. addToList merges the current items with a
 * new page on a computation thread and hands the result to addAll, which diffs the current items
 * against it off the main thread. applyDiffResult then swaps the list on the main thread and
 * dispatches the updates with the layout manager state saved around them. The first applied list
 * also inserts the progress row, and a null or empty page ends paging by removing it.
 */
package com.wellelia.main.code.adapters;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListAdapter;
import com.wellelia.main.code.interfaces.IBaseVideoAnalAltAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;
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

public class VideoAnalyticsAltRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IBaseVideoAnalAltAdapter {
    private LayoutInflater inflater;
    /**
     * Null until the first diff is applied; addAll diffs from this list even while it is still
     * null.
     */
    private List<VideoAnalyticsListElement> items;
    private final StrongRecyclerView recyclerView;
    private final IAnalVideoListAdapter listener;
    /**
     * While false, a progress row follows the last item.
     */
    private boolean lastPage = false;
    private final CompositeDisposable disposables;

    public VideoAnalyticsAltRecyclerAdapter(LayoutInflater inflater,
                                            StrongRecyclerView recyclerView,
                                            IAnalVideoListAdapter listener,
                                            CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());

        // View type 2 is the trailing progress row, and type 1 is a video row.
        if (viewType == 2)
            return new VideoLoadingViewHolder(inflater.inflate(R.layout.list_progressbar, parent, false));

        return new VideoItemViewHolder(inflater.inflate(R.layout.video_anal_alt_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only real items bind here, since the progress position has no element behind it.
        if (holder instanceof VideoItemViewHolder && getItemViewType(position) == 1) {
            ((VideoItemViewHolder) holder).titleView.setText(Helper.escapeHtmlTags(getItem(position).getTitle()));

            // pairsView may be absent from the layout, so it is filled only when findViewById
            // found it.
            if (((VideoItemViewHolder) holder).pairsView != null)
                ((VideoItemViewHolder) holder).pairsView.setText(Helper.escapeHtmlTags(getItem(position).getPairs()));

            // Both dates go through Helper.formatDate with the full timestamp pattern and a day,
            // short month and year pattern, and are then joined with a spaced dash.
            String fromDate = Helper.formatDate("yyyy-MM-dd HH:mm:ss",
                    "d MMM yyyy", getItem(position).getDateFrom());
            String toDate = Helper.formatDate("yyyy-MM-dd HH:mm:ss",
                    "d MMM yyyy", getItem(position).getDateTo());

            ((VideoItemViewHolder) holder).dateView.setText(fromDate + "   —   " + toDate);

            ((VideoItemViewHolder) holder).bindClickListener(getItem(position), listener);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        // Example: 10 items with more pages expected gives 11 rows, the last being the progress
        // row.
        return lastPage ? items.size() : items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 items and lastPage false, position 10 is type 2.
        return !lastPage && position == items.size() ? 2 : 1;
    }

    /*
     * Emits new items to subscriber after calculating updates
     * */
    @SuppressLint("CheckResult")
    @Override
    public void addAll(ArrayList<VideoAnalyticsListElement> result) {
        // While items is still null, the diff callback treats the old list as empty, so the first
        // list arrives as pure inserts. The diff runs on a computation thread and is applied on
        // the main thread, with errors sent to FileLogManager.
        disposables.add(Observable
                .just(new VideoAnalyticsDiffCallback(items, result))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> applyDiffResult(result, r), FileLogManager::e));
    }

    /*
     * Merges last and new items and emits one whole list
     * */
    @SuppressLint("CheckResult")
    @Override
    public void addToList(ArrayList<VideoAnalyticsListElement> result) {
        // A null or empty page marks the last page, which also removes the loading row.
        if (result == null || result.size() == 0) {
            isLastPage(true);
            return;
        }

        // The merge runs on a computation thread and calls addAll there; addAll's own chain then
        // brings the result to the main thread.
        disposables.add(mergeList(result)
                .subscribeOn(Schedulers.computation())
                .subscribe(this::addAll, Throwable::printStackTrace));
    }

    @Override
    public boolean getLastPage() {
        return lastPage;
    }

    @Override
    public void isLastPage() {
        // Always marks the last page, which removes the progress row if items are shown.
        isLastPage(true);
    }

    @Override
    public void isLastPage(boolean lastPage) {
        // Only a switch from false to true removes the progress row, at index items.size(), so
        // with 10 items row 10 is removed.
        if (!this.lastPage && lastPage) {
            if (items != null && items.size() > 0)
                notifyItemRemoved(items.size());
        }

        this.lastPage = lastPage;
    }

    /*
     * Emits a new list of the current items followed by the new ones
     * */
    private void emitMergedList(List<VideoAnalyticsListElement> newItems,
                                SingleEmitter emitter) throws Exception {
        // Copies items, so a first list must already have come through addAll. The copy leaves the
        // current list intact for the diff; for example, 10 items plus a page of 10 emits 20.
        ArrayList<VideoAnalyticsListElement> mergedList = new ArrayList<>(items);
        mergedList.addAll(newItems);
        emitter.onSuccess(mergedList);
    }

    /*
     * Returns merged list wrapped in Single as observable object
     * */
    private Single<ArrayList<VideoAnalyticsListElement>> mergeList(List<VideoAnalyticsListElement> newItems) {
        return Single.create(e -> emitMergedList(newItems, e));
    }

    @SuppressLint("CheckResult")
    private void applyDiffResult(ArrayList<VideoAnalyticsListElement> newItems,
                                 DiffUtil.DiffResult result) throws Exception {
        // Read before the swap, because the next line makes items non-null.
        boolean firstList = items == null;
        // Swapped before dispatching, so the counts RecyclerView reads match the new list.
        this.items = newItems;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The layout state is saved before the updates and restored after them, so the scroll
            // position survives. For a first page of 10, rows 0 to 9 are inserted and then
            // progress row 10.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(new ALUCorrectCallback(this));
            // The first list brings the progress row below it as well.
            if (firstList && !lastPage) notifyItemInserted(items.size());
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        // Called after every applied diff, even when no layout manager is set and nothing was
        // dispatched.
        if (listener != null)
            listener.onItemsAdded();
    }

    private VideoAnalyticsListElement getItem(int position) {
        // There is no bounds check, so only item positions may be passed.
        return items.get(position);
    }

    /**
     * Rows match by id. A match counts as unchanged only if the title, the image URL and both
     * dates are equal.
     */
    private class VideoAnalyticsDiffCallback extends DiffUtil.Callback {
        private final List<VideoAnalyticsListElement> oldList;
        private final List<VideoAnalyticsListElement> newList;

        VideoAnalyticsDiffCallback(List<VideoAnalyticsListElement> oldStats, List<VideoAnalyticsListElement> newStats) {
            this.oldList = oldStats;
            this.newList = newStats;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getTitle().equals((newList.get(newItemPosition).getTitle())) &&
                    oldList.get(oldItemPosition).getImgUrl().equals((newList.get(newItemPosition).getImgUrl())) &&
                    oldList.get(oldItemPosition).getDateFrom().equals((newList.get(newItemPosition).getDateFrom())) &&
                    oldList.get(oldItemPosition).getDateTo().equals((newList.get(newItemPosition).getDateTo()));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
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


    static class VideoItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView pairsView;
        TextView dateView;

        VideoItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.titleView);
            pairsView = itemView.findViewById(R.id.pairsView);
            dateView = itemView.findViewById(R.id.dateValueView);
            ProgressBar loader = itemView.findViewById(R.id.progressBar1);
        }

        void bindClickListener(VideoAnalyticsListElement element, IAnalVideoListAdapter listener) {
            // With a null listener, the click has no effect.
            rootView.setOnClickListener(v -> {
                if (listener != null)
                    listener.onClickAnalyticsListElement(element);
            });
        }
    }

    /**
     * Holds the list_progressbar row, and nothing is bound to it.
     */
    static class VideoLoadingViewHolder extends RecyclerView.ViewHolder {

        VideoLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
