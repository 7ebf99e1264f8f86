/*
 * Shows a paged list of dated entries grouped under date header rows, with a progress row at the
 * end while more pages may come. addAll loads the first or a replacement list and addToList
 * appends each later page; both insert headers, merge and run DiffUtil on the computation
 * scheduler, then hand the result to applyDiff on the main thread. The lastPage flag decides
 * whether position elements.size() is the progress row, so getItemCount, getItemViewType and
 * isLastPage must agree on it.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.FixDatesListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FixDatesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flattened rows in display order: each header element (type 0) is followed by the item
     * elements (type 1) that share its date title. Null until the first list is applied, which
     * getItemCount treats as empty.
     */
    private List<FixDatesListElement> elements;
    /**
     * While false, one extra progress row sits after the last element; it starts false so the
     * first list shows that row.
     */
    private boolean lastPage = false;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private final IFixDatesListAdapter listener;
    /**
     * Supplied by the caller; each pipeline is added here so that disposing it cancels pending
     * diffs before they touch the adapter.
     */
    private final CompositeDisposable disposables;

    /**
     * A header and an item are never treated as the same row, so a row that changes kind is
     * reported as a removal plus an insertion.
     */
    private class FixDatesDiffCallback extends DiffUtil.Callback {
        private final List<FixDatesListElement> oldList;
        private final List<FixDatesListElement> newList;

        FixDatesDiffCallback(List<FixDatesListElement> oldList, List<FixDatesListElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        public List<FixDatesListElement> getNewList() {
            return newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Headers match on date title alone, so a header's content never counts as changed.
            // Items count as changed when company, symbol, price or payout differs.
            if (oldList.get(oldItemPosition).getElementType() == 0 && newList.get(newItemPosition).getElementType() == 0) {
                return oldList.get(oldItemPosition).getDateTitle().equals(newList.get(newItemPosition).getDateTitle());
            } else if (oldList.get(oldItemPosition).getElementType() == 1 && newList.get(newItemPosition).getElementType() == 1) {
                return (oldList.get(oldItemPosition).getCompany().equals(newList.get(newItemPosition).getCompany()) &&
                        oldList.get(oldItemPosition).getSymbol().equals(newList.get(newItemPosition).getSymbol()) &&
                        oldList.get(oldItemPosition).getPrice().equals(newList.get(newItemPosition).getPrice()) &&
                        oldList.get(oldItemPosition).getPayout().equals(newList.get(newItemPosition).getPayout())
                );
            } else {
                return false;
            }
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldList.get(oldItemPosition).getElementType() == 0 && newList.get(newItemPosition).getElementType() == 0) {
                return oldList.get(oldItemPosition).getDateTitle().equals(newList.get(newItemPosition).getDateTitle());
            } else if (oldList.get(oldItemPosition).getElementType() == 1 && newList.get(newItemPosition).getElementType() == 1) {
                // Items keep their identity by id, so a new price on the same id is reported as a
                // change rather than a removal and an insertion.
                return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
            } else {
                return false;
            }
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

    public FixDatesRecyclerAdapter(LayoutInflater li, StrongRecyclerView rv, IFixDatesListAdapter listener, CompositeDisposable disposables) {
        super();
        inflater = li;
        this.recyclerView = rv;
        this.listener = listener;
        this.disposables = disposables;
    }

    /**
     * Returns a new list with a header element put before each run of entries that share a date
     * title; null or empty input is returned as is. With fromDate true the first entry always gets
     * a header, e.g. A(d1), B(d1), C(d2) become H(d1), A, B, H(d2), C. With fromDate false the
     * first entry gets a header only if its date differs from the last existing element, so a page
     * D(d2), E(d3) after a list ending in d2 becomes D, H(d3), E.
     */
    private List<FixDatesListElement> insertHeaders(List<FixDatesListElement> h, boolean fromDate) {
        if (h == null || h.size() == 0) {
            return h;
        }

        final List<FixDatesListElement> newList = new ArrayList<>();

        if (fromDate) {
            for (int i = 0; i < h.size(); i++) {
                // newList always ends with an entry here, because a header is added together with
                // its first entry, so this compares with the previous entry's date.
                if (i == 0 || !h.get(i).getDateTitle().equals(newList.get(newList.size() - 1).getDateTitle())) {
                    newList.add(new FixDatesListElement(h.get(i).getDateTitle()));
                    newList.add(h.get(i));
                } else {
                    newList.add(h.get(i));
                }
            }
        } else {
            // With no current elements there is no group to continue, so the page is returned
            // without headers.
            if (elements == null || elements.size() == 0) {
                return h;
            }

            for (int i = 0; i < h.size(); i++) {
                if (i == 0) {
                    // When the dates match, the page continues the last existing group, so no
                    // second header is added where the two lists meet.
                    if (!elements.get(elements.size() - 1).getDateTitle().equals(h.get(i).getDateTitle())) {
                        newList.add(new FixDatesListElement(h.get(i).getDateTitle()));
                        newList.add(h.get(i));
                    } else {
                        newList.add(h.get(i));
                    }
                } else {
                    if (!h.get(i).getDateTitle().equals(newList.get(newList.size() - 1).getDateTitle())) {
                        newList.add(new FixDatesListElement(h.get(i).getDateTitle()));
                        newList.add(h.get(i));
                    } else {
                        newList.add(h.get(i));
                    }
                }
            }
        }

        return newList;
    }

    private Single<List<FixDatesListElement>> prepareList(List<FixDatesListElement> l, boolean fromDate) {
        return Single.create(e -> emitPrepared(l, fromDate, e));
    }

    @NonNull
    private FixDatesListElement getElement(int position) {
        return elements.get(position);
    }

    /**
     * Builds a fresh list of the current elements followed by the new page, so elements itself
     * stays unchanged until applyDiff runs on the main thread.
     */
    private Single<List<FixDatesListElement>> mergeWithExisting(List<FixDatesListElement> list) {
        return Single.create(e -> emitAppended(list, e));
    }

    /**
     * The diff uses the current elements as the old list. The new list is kept in the callback, so
     * applyDiff receives exactly the list the diff was computed for.
     */
    private FixDatesDiffCallback createDiffCallback(List list) throws Exception {
        return new FixDatesDiffCallback(elements, list);
    }

    private FixDatesDiffCallback createAppendDiffCallback(List list) throws Exception {
        return new FixDatesDiffCallback(elements, list);
    }

    private void emitPrepared(List list, boolean fromDate, SingleEmitter emitter) throws Exception {
        emitter.onSuccess(insertHeaders(list, fromDate));
    }

    private void emitAppended(List list, SingleEmitter emitter) throws Exception {
        final List mergedList = new ArrayList<>(elements);
        mergedList.addAll(list);
        emitter.onSuccess(mergedList);
    }

    /**
     * The layout manager state is saved before the updates and restored after them, so inserted
     * rows do not move the visible rows.
     */
    private void applyDiff(Pair<DiffUtil.DiffResult, List<FixDatesListElement>> pair) {
        // Read before elements is replaced, because a null list marks the first one applied.
        boolean firstList = elements == null;
        elements = pair.second;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();
            pair.first.dispatchUpdatesTo(new ALUCorrectCallback(this));
            // The first list brings the progress row below it as well.
            if (firstList && !lastPage) notifyItemInserted(elements.size());
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        if (listener != null) {
            listener.onItemsAdded();
        }
    }

    /**
     * Replaces the whole list: headers are rebuilt from scratch, and the diff against the current
     * elements also covers removed and changed rows. Errors go to FileLogManager.e instead of
     * reaching the caller.
     */
    public void addAll(List<FixDatesListElement> l) {
        disposables.add(prepareList(l, true)
                        .map(this::createDiffCallback)
                        .map(diff -> new Pair<>(DiffUtil.calculateDiff(diff), diff.getNewList()))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::applyDiff, FileLogManager::e)
        );
    }

    /**
     * An empty or null page is taken as the end of the data. It removes the progress row through
     * isLastPage(true) and leaves elements untouched.
     */
    public void addToList(List<FixDatesListElement> l) {
        if (l != null && l.size() != 0) {
            disposables.add(prepareList(l, false)
                            .flatMap(this::mergeWithExisting)
                            .map(this::createAppendDiffCallback)
                            .map(diff -> new Pair<>(DiffUtil.calculateDiff(diff), diff.getNewList()))
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::applyDiff, FileLogManager::e)
            );
        } else {
            isLastPage(true);
        }
    }

    @Override
    public int getItemCount() {
        if (elements == null) {
            return 0;
        }

        // The progress row adds one position after the last element; e.g. 5 elements give 6 rows,
        // or 5 once lastPage is set.
        return lastPage ? elements.size() : elements.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return getElement(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // This check must come first, because getElement(elements.size()) would be out of range.
        if (!lastPage && position == elements.size()) {
            return 2;
        }
        if (getElement(position).getElementType() == 0) {
            return 0;
        }
        if (getElement(position).getElementType() == 1) {
            return 1;
        }

        return 1;
    }

    public boolean getLastPage() {
        return lastPage;
    }

    public void isLastPage() {
        isLastPage(true);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both the holder class and the view type are checked, so a header holder is filled only
        // for a header row and the progress holder is never bound.
        if (holder instanceof FixDatesHeaderViewHolder && getItemViewType(position) == 0) {
            FixDatesHeaderViewHolder vh = (FixDatesHeaderViewHolder) holder;
            vh.title.setText(getElement(position).getDateTitle());
        }
        if (holder instanceof FixDatesItemViewHolder && getItemViewType(position) == 1) {
            FixDatesItemViewHolder vasvh = (FixDatesItemViewHolder) holder;
            vasvh.title.setText(Helper.fromHtml(getElement(position).getCompany()));
            vasvh.payout.setText(vasvh.root.getResources().getString(R.string.two_in_row, getElement(position).getPayout(), getElement(position).getPayoutCurrency()));
            vasvh.price.setText(vasvh.root.getResources().getString(R.string.two_in_row, getElement(position).getPrice(), getElement(position).getPayoutCurrency()));
            vasvh.symbol.setText(getElement(position).getSymbol());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v;
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case 1:
                v = inflater.inflate(R.layout.fix_dates_list_item, parent, false);
                return new FixDatesItemViewHolder(v);
            case 2:
                v = inflater.inflate(R.layout.list_progressbar, parent, false);
                return new ProgressViewHolder(v);
            default:
                v = inflater.inflate(R.layout.fix_dates_list_header, parent, false);
                return new FixDatesHeaderViewHolder(v);
        }
    }


    static class FixDatesItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        TextView payout;
        TextView price;
        TextView symbol;
        View root;

        FixDatesItemViewHolder(View view) {
            super(view);
            root = view;
            title = view.findViewById(R.id.title);
            payout = view.findViewById(R.id.payout);
            price = view.findViewById(R.id.price);
            symbol = view.findViewById(R.id.symbol);
            final ProgressBar progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    static class FixDatesHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        View root;

        FixDatesHeaderViewHolder(View view) {
            super(view);
            root = view;
            title = view.findViewById(R.id.title);
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        ProgressViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Notifies removal of the progress row only on the change from more pages to last page, and
     * only when elements exist. With no elements, getItemCount already reports zero rows.
     */
    public void isLastPage(boolean last) {
        if (!lastPage && last) {
            if (elements != null && elements.size() > 0) {
                notifyItemRemoved(elements.size());
            }
        }
        lastPage = last;
    }
}
