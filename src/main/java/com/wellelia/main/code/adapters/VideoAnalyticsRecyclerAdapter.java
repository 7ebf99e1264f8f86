/*
 * Shows a paged list of video analytics entries in a RecyclerView, with a progress row after the
 * entries until the last page is reached. Each fetched page goes through addToList. addToList
 * copies the current entries plus the page on a computation thread and hands the merged list to
 * addAll. addAll diffs that list against the current entries off the main thread, and
 * applyDiffResult swaps in the list and dispatches the changes on the main thread while keeping
 * the scroll position. The lastPage flag is shared by getItemCount, getItemViewType and
 * isLastPage, which together decide whether the trailing progress row exists.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.wellelia.main.code.utils.PicassoVectorTarget;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VideoAnalyticsRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements IBaseVideoAnalAltAdapter {

    /**
     * Current entries; null until the first addAll result is applied, and getItemCount reports
     * zero rows while it is null.
     */
    private List<VideoAnalyticsListElement> items;

    private final StrongRecyclerView recyclerView;

    private final IAnalVideoListAdapter listener;

    private final CompositeDisposable disposables;

    private LayoutInflater inflater;

    /**
     * While false, one extra progress row sits at position items.size(); setting it to true
     * through isLastPage(boolean) removes that row.
     */
    private boolean lastPage = false;

    /**
     * Size name placed in the thumbnail path; the constructor may replace it by screen width, and
     * values under 320 keep this default.
     */
    private String thumbnailQuality = "mqdefault";

    public VideoAnalyticsRecyclerAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, IAnalVideoListAdapter listener, CompositeDisposable disposables) {
        super();
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;

        //Correction for screen size
        int wDp = Helper.getDp(Helper.getScreenWidthDp());
        // Thresholds are tested from largest down and the first match wins: a value of 700 fails
        // the 1100 test and the 600 test picks sddefault.
        if (wDp >= 1100) {
            thumbnailQuality = "maxresdefault";
        } else if (wDp >= 600) {
            thumbnailQuality = "sddefault";
        } else if (wDp >= 480) {
            thumbnailQuality = "hqdefault";
        } else if (wDp >= 320) {
            thumbnailQuality = "mqdefault";
        }
    }

    private VideoAnalyticsListElement getItem(int position) {
        return items.get(position);
    }

    private Single<ArrayList<VideoAnalyticsListElement>> mergeItemsSingle(List<VideoAnalyticsListElement> newItems) {
        return Single.create((SingleEmitter<ArrayList<VideoAnalyticsListElement>> e) -> mergeItems(newItems, e));
    }

    /**
     * Runs on the main thread. Layout manager state is saved before dispatching and restored
     * after, so inserted rows do not move the visible scroll position. Without a recycler view or
     * layout manager the list is still replaced but no change is dispatched. The listener is told
     * after every applied result, including the first.
     */
    private void applyDiffResult(ArrayList<VideoAnalyticsListElement> newItems, final DiffUtil.DiffResult diffResult) throws Exception {
        boolean firstList = items == null;
        items = newItems;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            diffResult.dispatchUpdatesTo(new ALUCorrectCallback(this));
            // The first list brings the progress row below it as well.
            if (firstList && !lastPage) notifyItemInserted(items.size());
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        if (listener != null) {
            listener.onItemsAdded();
        }
    }

    /**
     * Emits a new list of the current entries followed by the page, leaving items untouched until
     * applyDiffResult swaps it in. items must already be non-null here, because it is copied
     * directly, so a first list has to arrive through addAll.
     */
    private void mergeItems(List<VideoAnalyticsListElement> newItems, SingleEmitter<ArrayList<VideoAnalyticsListElement>> e) throws Exception {
        ArrayList<VideoAnalyticsListElement> oldItemsDiff = new ArrayList<>(items);
        oldItemsDiff.addAll(newItems);

        e.onSuccess(oldItemsDiff);
    }

    @Override
    public void addAll(ArrayList<VideoAnalyticsListElement> newItems) {
        // The diff compares the current entries with the whole list passed in, so callers pass the
        // full intended contents rather than one page. DiffUtil runs on the computation scheduler,
        // and errors go to FileLogManager.
        disposables.add(
                Observable.just(new AnalyticsDiffCallback(items, newItems))
                        .map(DiffUtil::calculateDiff)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                diffResult -> applyDiffResult(newItems, diffResult),
                                FileLogManager::e
                        )
        );
    }

    /**
     * The merged list is passed straight to addAll, which moves its own result back to the main
     * thread.
     */
    @Override
    public void addToList(ArrayList<VideoAnalyticsListElement> newItems) {
        //Page is last if new items list is null or empty
        if (newItems == null || newItems.size() == 0) {
            // An empty or null page marks the last page and returns; nothing is merged.
            isLastPage(true);
            return;
        }

        //Merging items in background
        disposables.add(
                mergeItemsSingle(newItems)
                        .subscribeOn(Schedulers.computation())
                        .subscribe(
                                this::addAll,
                                Throwable::printStackTrace
                        )
        );
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        //Adding 1 for pagination loading
        if (lastPage) {
            return items.size();
        }

        // Example: 10 entries before the last page give 11 rows, and position 10 is the progress
        // row.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode, so they follow however the element class defines it.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the trailing progress row, which exists only while lastPage is false; every
        // other position is a video entry of type 1.
        if (!lastPage && position == items.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public boolean getLastPage() {
        return lastPage;
    }

    /**
     * Marks the last page through isLastPage(boolean), which removes the progress row.
     */
    @Override
    public void isLastPage() {
        isLastPage(true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //The holder is not a VideoViewHolder
        if (!(holder instanceof VideoViewHolder)) {
            return;
        }

        int viewType = getItemViewType(position);

        // Only type 1 positions have an entry at getItem(position); the progress row sits at
        // items.size().
        if (viewType == 1) {
            VideoViewHolder videoHolder = (VideoViewHolder) holder;

            videoHolder.titleView.setText(Helper.escapeHtmlTags(getItem(position).getTitle()));
            videoHolder.pairsView.setText(Helper.escapeHtmlTags(getItem(position).getPairs()));
            // Both dates are reparsed from the stored pattern into the short display pattern and
            // joined by a dash separator.
            videoHolder.dateView.setText(
                    Helper.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", getItem(position).getDateFrom()) +
                            "   —   " +
                            Helper.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", getItem(position).getDateTo()));

            //Loading YouTube thumbnail in the quality chosen for the screen width
            if (getItem(position).getImgUrl() != null && !getItem(position).getImgUrl().equals("")) {
                // The target shows the same drawable while loading and on failure; rows whose
                // image URL is null or empty get no request.
                PicassoVectorTarget target = new PicassoVectorTarget()
                        .targetView(videoHolder.thumbnailView)
                        .placeholder(R.drawable.cap_video_anal)
                        .error(R.drawable.cap_video_anal);

                // The path is built from the video id and the quality name chosen in the
                // constructor; the stored image URL only decides whether a load happens.
                String thumbnailUrl = "https://img.youtube.com/vi/" + getItem(position).getVideoId() + "/" + thumbnailQuality + ".jpg";

                // The image is scaled to 320 by 180 through Helper.getDp and center-cropped to
                // fill that size.
                Picasso.get()
                        .load(thumbnailUrl)
                        .resize(Helper.getDp(320.0F), Helper.getDp(180.0F))
                        .centerCrop()
                        .into(target);
            }

            // Binding again replaces the previous listener, so a recycled holder reports the entry
            // it now shows.
            videoHolder.bindClickListener(getItem(position), listener);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken from the parent's context only when none was passed to the
        // constructor.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Any type other than 2 gets a video row; getItemViewType only produces 1 and 2.
        if (viewType != 2) {
            //View for video item
            View v = inflater.inflate(R.layout.video_anal_list_item, parent, false);

            return new VideoViewHolder(v);
        }

        //Default pagination progressbar view
        View view = inflater.inflate(R.layout.list_progressbar, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void isLastPage(boolean lastPage) {
        // Only a false-to-true change notifies, removing the row at items.size(). With a null or
        // empty list nothing is notified, and a true-to-false change only sets the flag.
        if (!this.lastPage && lastPage) {
            if (items != null) {
                if (items.size() > 0) {
                    notifyItemRemoved(items.size());
                }
            }
        }

        this.lastPage = lastPage;
    }

    static class VideoViewHolder
            extends RecyclerView.ViewHolder {

        View rootView;

        //Play area
        FrameLayout playLayout;

        //Info area
        TextView titleView;
        TextView pairsView;
        TextView dateView;

        //Video thumbnail
        ImageView thumbnailView;
        //Play button
        ImageView playIconView;

        VideoViewHolder(View v) {
            super(v);

            rootView = v;

            //Play area
            playLayout = v.findViewById(R.id.playVideoView);

            //Info area
            titleView = v.findViewById(R.id.titleView);
            pairsView = v.findViewById(R.id.pairsView);
            dateView = v.findViewById(R.id.dateValueView);

            //Thumbnail area
            thumbnailView = v.findViewById(R.id.imageView);
            playIconView = v.findViewById(R.id.playImageView);

            ProgressBar loader = v.findViewById(R.id.progressBar1);
        }

        /**
         * Only the play area is clickable, and a null listener makes clicks do nothing.
         */
        void bindClickListener(final VideoAnalyticsListElement item, IAnalVideoListAdapter elementClickListener) {
            playLayout.setOnClickListener(view -> {
                if (null != elementClickListener) {
                    elementClickListener.onClickAnalyticsListElement(item);
                }
            });
        }
    }

    /**
     * Holds the progress row, which has nothing to bind.
     */
    static class ProgressViewHolder
            extends RecyclerView.ViewHolder {

        ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Rows match by id and count as unchanged when title, image URL, start date and end date all
     * match; the image URL check also treats two nulls as equal.
     */
    private class AnalyticsDiffCallback
            extends DiffUtil.Callback {

        private final List<VideoAnalyticsListElement> oldItems;
        private final List<VideoAnalyticsListElement> newItems;

        AnalyticsDiffCallback(List<VideoAnalyticsListElement> oldItems, List<VideoAnalyticsListElement> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getTitle().equals(newItems.get(newItemPosition).getTitle())
                    && Objects.equals(oldItems.get(oldItemPosition).getImgUrl(), newItems.get(newItemPosition).getImgUrl())
                    && oldItems.get(oldItemPosition).getDateFrom().equals(newItems.get(newItemPosition).getDateFrom())
                    && oldItems.get(oldItemPosition).getDateTo().equals(newItems.get(newItemPosition).getDateTo());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getId().equals(newItems.get(newItemPosition).getId());
        }

        @Override
        public int getNewListSize() {
            return null != newItems ? newItems.size() : 0;
        }

        @Override
        public int getOldListSize() {
            // A null old list reports zero, so the first diff against no current entries reports
            // every new entry as inserted.
            return null != oldItems ? oldItems.size() : 0;
        }
    }
}
