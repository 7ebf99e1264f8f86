/*
 * Shows a list of analytics elements in a RecyclerView, as text rows or text-with-image rows, with
 * one extra progress row at the end while more pages may arrive. addAll replaces the list and
 * addToList appends to it. In both cases the new list is built and diffed against the current one
 * on a computation thread, then applied on the main thread: the list is swapped in, the updates
 * are dispatched with the scroll state kept, and the owning listener is told. The lastPage flag
 * decides whether the progress row is counted. Row clicks go to whichever listener the constructor
 * received.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListAdapter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListAdapter;
import com.wellelia.main.code.interfaces.IBaseAnalListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.AnalyticsListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.utils.PicassoVectorTarget;
import com.wellelia.main.code.views.AdjustableImageView;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.squareup.picasso.Picasso;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class AnalyticsDetailsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IBaseAnalListAdapter {

    /**
     * Null until the first diff result is applied. It is replaced as a whole and never changed in
     * place, because appendToList works on a copy.
     */
    private ArrayList<AnalyticsListElement> elements;

    /**
     * Title colors chosen by each element's direction code. They are read once, in initColors.
     */
    private int upTitleColor;
    private int noChangeTitleColor;
    private int downTitleColor;

    /**
     * Each constructor sets only one of these two listeners and leaves the other null, so every
     * use checks for null.
     */
    private IAnalListAdapter analListAdapter;
    private IFavoritesListAdapter favoritesListAdapter;

    /**
     * While false, getItemCount reports one position past the elements, and that position holds
     * the progress row.
     */
    private boolean lastPage = false;

    /**
     * Owned by the caller. Each pipeline subscription is added here so the caller can dispose of
     * it.
     */
    private final CompositeDisposable disposables;
    /**
     * Must be non-null at construction, because initColors reads its context. Later it supplies
     * the layout manager whose scroll state applyDiffResult keeps.
     */
    private final StrongRecyclerView recyclerView;

    private LayoutInflater inflater;

    /**
     * initColors runs last because it needs recyclerView to be assigned.
     */
    public AnalyticsDetailsRecyclerAdapter(LayoutInflater inflater, final StrongRecyclerView _recyclerView, IAnalListAdapter _analListAdapter, CompositeDisposable _disposables) {
        this.inflater = inflater;
        this.recyclerView = _recyclerView;
        this.analListAdapter = _analListAdapter;
        this.disposables = _disposables;
        this.initColors();
    }
    public AnalyticsDetailsRecyclerAdapter(LayoutInflater inflater, final StrongRecyclerView _recyclerView, IFavoritesListAdapter _analListAdapter, CompositeDisposable _disposables) {
        this.inflater = inflater;
        this.recyclerView = _recyclerView;
        this.favoritesListAdapter = _analListAdapter;
        this.disposables = _disposables;
        this.initColors();
    }

    /**
     * Runs DiffUtil on whatever thread subscribes and pairs the result with the new list, so
     * applyDiffResult receives both together.
     */
    private Single<Pair<DiffUtil.DiffResult,ArrayList<AnalyticsListElement>>> computeDiff(final AnalyticsDiffCallback diffCallback) {
        return Single.create(emitter -> {
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
            emitter.onSuccess(new Pair<>(diffResult, diffCallback.getNewList()));
        });
    }

    private Single<ArrayList<AnalyticsListElement>> wrapList(final ArrayList<AnalyticsListElement> list) {
        return Single.create(emitter -> {
            emitter.onSuccess(list);
        });
    }

    /**
     * Reads the current elements while the pipeline runs, so the diff is taken against the list as
     * it was at that moment.
     */
    private AnalyticsDiffCallback createDiffCallbackForReplace(ArrayList<AnalyticsListElement> b) throws Exception {
        return new AnalyticsDiffCallback(elements, b);
    }
    /**
     * Here b is the merged list from mergeListAsync, so the old items keep their positions. For
     * example, 20 elements plus 10 new ones give 30, and the diff yields inserts at positions 20
     * to 29.
     */
    private AnalyticsDiffCallback createDiffCallbackForAppend(ArrayList<AnalyticsListElement> b) throws Exception {
        return new AnalyticsDiffCallback(elements, b);
    }
    private void appendToList(ArrayList<AnalyticsListElement> items, SingleEmitter<ArrayList<AnalyticsListElement>> emitter)  throws Exception {
        // Copies the list so the live elements stay untouched until the main thread swaps them.
        final ArrayList<AnalyticsListElement> list = new ArrayList<>(elements);
        list.addAll(items);
        emitter.onSuccess(list);
    }
    private void applyDiffResult(Pair<DiffUtil.DiffResult,ArrayList<AnalyticsListElement>> p) {

        // A null list counts as size 0 on either side.
        boolean itemSizeChanged = (elements == null ? 0 : elements.size()) != (p.second == null ? 0 : p.second.size());

        // Captured before the swap, because a null previous list means this is the first list
        // shown.
        boolean firstList = elements == null;
        elements = p.second;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The layout manager state is saved before dispatch and restored after it, so the
            // updates do not move the scroll position.
            final Parcelable parcelable = recyclerView.getLayoutManager().onSaveInstanceState();

            p.first.dispatchUpdatesTo(new ALUCorrectCallback(this));
            // The first list brings the progress row below it as well.
            if (firstList && !lastPage) notifyItemInserted(elements.size());

            recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }

        // onItemsAdded is called on every apply, even when nothing was added. The decorator update
        // is requested only when the size changed.
        if (analListAdapter != null) {
            if (itemSizeChanged) analListAdapter.onRequireUpdateDecorator();
            analListAdapter.onItemsAdded();
        }

        if (favoritesListAdapter != null && itemSizeChanged) {
            favoritesListAdapter.onRequireUpdateDecorator();
        }
    }

    private void initColors() {
        this.upTitleColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsUpTitle);

        // Only the no-change color has a night variant. The up and down colors are the same in
        // both modes.
        if (!MainApp.isNightMode()) {
            this.noChangeTitleColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitle);
        } else {
            this.noChangeTitleColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsNoChangeTitleNight);
        }

        this.downTitleColor = ContextCompat.getColor(recyclerView.getContext(), R.color.colorAnalyticsDownTitle);
    }

    @Override
    public void addAll(final ArrayList<AnalyticsListElement> items) {
        // Wrapping, building the callback and diffing run on the computation scheduler. The result
        // is applied on the main thread, and any error is passed to FileLogManager.e.
        this.disposables.add(wrapList(items)
                .map(this::createDiffCallbackForReplace)
                .flatMap(this::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiffResult, FileLogManager::e));
    }

    @Override
    public void addToList(final ArrayList<AnalyticsListElement> list) {
        // A null or empty page marks the end of paging and removes the progress row. No diff is
        // run.
        if (list == null || list.size() == 0) {
            isLastPage(true);

            return;
        }

        // Same pipeline as addAll, except the incoming page is first merged after the current
        // elements.
        this.disposables.add(wrapList(list)
                .flatMap(this::mergeListAsync)
                .map(this::createDiffCallbackForAppend)
                .flatMap(this::computeDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyDiffResult, FileLogManager::e));
    }
    private Single<ArrayList<AnalyticsListElement>> mergeListAsync(final ArrayList<AnalyticsListElement> mergeWith) {
        return Single.create(emitter -> appendToList(mergeWith, emitter));
    }

    @Override
    public int getItemCount() {

        // With no list yet there are no rows at all, not even the progress row.
        if (elements == null) return 0;

        int itemCount = elements.size();

        // For example, 10 elements on a page that is not the last give 11 positions, and position
        // 10 is the progress row.
        if (!lastPage) {
            return itemCount + 1;
        }

        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        return getElement(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {

        // Positions at or past the element count are the progress row, type 2.
        if (position >= elements.size()) {
            return 2;
        }

        // Type 1 when the element has a non-empty image string, otherwise type 0.
        if (getElement(position).getImg() != null && getElement(position).getImg().length() != 0) return 1;

        return 0;
    }


    private AnalyticsListElement getElement(int id) {
        return elements.get(id);
    }

    @Override
    public boolean getLastPage() {
        return this.lastPage;
    }

    /**
     * The no-argument form is the same as isLastPage(true).
     */
    @Override
    public void isLastPage() {
        this.isLastPage(true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {

        // Progress rows have nothing to bind.
        if (!(holder instanceof TextViewHolder)) {
            return;
        }

        if (getItemViewType(i) == 0 || getItemViewType(i) == 1) {

            TextViewHolder vh = (TextViewHolder) holder;

            // Title and short text both pass through Helper.escapeHtmlTagsForce before display.
            vh.titleView.setText(Helper.escapeHtmlTagsForce(getElement(i).getTitle()));

            // The layout may not contain a short text view, and the element may have no short
            // text, so both are checked.
            if (vh.shortTextView != null && getElement(i).getShortText() != null) {
                vh.shortTextView.setText(Helper.escapeHtmlTagsForce(getElement(i).getShortText()));
            }

            vh.timeView.setText(getElement(i).getCreatedTime());
            vh.dateView.setText(getElement(i).getCreatedDate());

            // Builds the subtitle as the type text, followed by ", " and the pair when the pair is
            // not empty. For example, type "A" with pair "B" gives "A, B", and with an empty pair
            // gives "A".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getElement(i).getTypeText());

            if (!getElement(i).getPair().equals("")) {
                stringBuilder.append(", ");
                stringBuilder.append(getElement(i).getPair());
            }

            vh.subTitleView.setText(stringBuilder);

            // direction codes: "0" down, "1" no change, "2" up
            switch (getElement(i).getDirection()) {

                case "0":
                    vh.titleView.setTextColor(downTitleColor);
                    break;

                case "1":
                    vh.titleView.setTextColor(noChangeTitleColor);
                    break;

                case "2":
                    vh.titleView.setTextColor(upTitleColor);
                    break;
            }

            // Image rows load the element's image through Picasso, resized to 320 by 180 dp and
            // center-cropped. The same drawable serves as placeholder and as error image.
            if (holder instanceof ImageViewHolder) {

                final ImageViewHolder imageHolder = (ImageViewHolder)holder;

                PicassoVectorTarget target = new PicassoVectorTarget()
                        .targetView(imageHolder.imageView)
                        .placeholder(R.drawable.cap_video_anal)
                        .error(R.drawable.cap_video_anal);

                Picasso.get().load(getElement(i).getImg())
                        .resize(Helper.getDp(320), Helper.getDp(180))
                        .centerCrop().into(target);
            }

            // Rebound on every bind, so a recycled view reports the id of the element it currently
            // shows.
            vh.bindClickListener(getElement(i).getId(), analListAdapter, favoritesListAdapter);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        // Created from the parent's context when the constructor was given no inflater.
        if (inflater == null) inflater = LayoutInflater.from(viewGroup.getContext());

        // View type 1 uses the image layout and type 2 the progress layout. Any other type falls
        // through to the plain text layout.
        switch (viewType) {

            case 1:
                return new ImageViewHolder(inflater.inflate(R.layout.anal_list_d_text_image, viewGroup, false));

            case 2:
                return new ProgressViewHolder(inflater.inflate(R.layout.list_progressbar, viewGroup, false));
        }

        return new TextViewHolder(inflater.inflate(R.layout.anal_list_d_text, viewGroup, false));
    }

    @Override
    public void isLastPage(boolean newValue) {
        // The progress row is removed only when the flag goes from false to true and elements
        // exist. Its position equals the element count. For example, with 10 elements, row 10 is
        // removed and the count drops from 11 to 10.
        if (!this.lastPage && newValue && this.elements != null && this.elements.size() > 0) {
            this.notifyItemRemoved(this.elements.size());
        }

        this.lastPage = newValue;
    }

    /**
     * Looks up the child views once per holder. Any of them may be null if the inflated layout
     * lacks that id.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        AppCompatTextView titleView;
        TextView timeView;
        TextView dateView;
        TextView shortTextView;
        TextView subTitleView;

        TextViewHolder(View itemView) {
            super(itemView);

            this.rootView = itemView;

            timeView = itemView.findViewById(R.id.timeView);
            dateView = itemView.findViewById(R.id.dateView);
            titleView = itemView.findViewById(R.id.titleView);
            shortTextView = itemView.findViewById(R.id.textView);
            subTitleView = itemView.findViewById(R.id.subTitleView);
        }

        /**
         * When both listeners are set, both receive the click with the element id.
         */
        void bindClickListener(final String id, final IAnalListAdapter listener, final IFavoritesListAdapter favListener) {
            rootView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickAnalyticsListElement(id);
                }

                if (favListener != null) {
                    favListener.onClickAnalyticsListElement(id);
                }
            });
        }
    }
    /**
     * Adds the image view found in the image layout.
     */
    static class ImageViewHolder extends TextViewHolder {

        AdjustableImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
        }
    }
    /**
     * Holds the progress layout, which is never bound.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ProgressViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    /**
     * Compares the current and new lists for DiffUtil. getNewList lets computeDiff hand the new
     * list on with the result.
     */
    private class AnalyticsDiffCallback extends DiffUtil.Callback {

        private final ArrayList<AnalyticsListElement> oldList;
        private final ArrayList<AnalyticsListElement> newList;

        AnalyticsDiffCallback(ArrayList<AnalyticsListElement> old, ArrayList<AnalyticsListElement> _new) {
            this.oldList = old;
            this.newList = _new;
        }

        public ArrayList<AnalyticsListElement> getNewList() {
            return newList;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty, which lets the first list diff as pure inserts.
            return oldList != null ? oldList.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newList != null ? newList.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldPos, int newPos) {

            if (oldList.get(oldPos).getElementType() == 0 && newList.get(newPos).getElementType() == 0) {
                return oldList.get(oldPos).getCreatedDate().equals(newList.get(newPos).getCreatedDate());
            }

            if (oldList.get(oldPos).getElementType() == 1 && newList.get(newPos).getElementType() == 1) {
                return oldList.get(oldPos).getId().equals(newList.get(newPos).getId());
            }

            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldPos, int newPos) {

            if (oldList.get(oldPos).getElementType() == 0 && newList.get(newPos).getElementType() == 0) {
                return oldList.get(oldPos).getCreatedDate().equals(newList.get(newPos).getCreatedDate());
            }

            if (oldList.get(oldPos).getElementType() == 1 && newList.get(newPos).getElementType() == 1) {
                return oldList.get(oldPos).getTitle().equals(newList.get(newPos).getTitle())
                        && oldList.get(oldPos).getCreatedTime().equals(newList.get(newPos).getCreatedTime())
                        && oldList.get(oldPos).getCreatedDate().equals(newList.get(newPos).getCreatedDate());
            }

            return false;
        }

    }
}
