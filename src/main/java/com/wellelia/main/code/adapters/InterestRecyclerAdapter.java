/*
 * Shows a title row followed by one row per interest-rate entry, with its bank, rate, country
 * name, flag and formatted date. New lists arrive through addAll. It computes a DiffUtil diff
 * against the shown list on the computation scheduler. It then applies the result on the main
 * thread in applyDiffResult, which swaps the list in, dispatches updates shifted past the title
 * row, keeps the scroll state and notifies the listener. The subscription is held in the caller's
 * CompositeDisposable, so disposing that drops a diff still in flight. Row clicks go to the
 * listener with the element bound to that row.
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
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.InterestListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

public class InterestRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until the first addAll; while it is null the adapter reports zero rows, so even the
     * title row is absent.
     */
    private ArrayList<InterestListElement> elements;
    private final IInterestListAdapter listener;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;

    private final CompositeDisposable disposables;

    public InterestRecyclerAdapter(LayoutInflater layoutInflater,
                                   StrongRecyclerView strongRecyclerView,
                                   IInterestListAdapter interestListAdapter,
                                   CompositeDisposable compositeDisposable){
        inflater = layoutInflater;
        listener = interestListAdapter;
        recyclerView = strongRecyclerView;
        disposables = compositeDisposable;
    }

    /**
     * Maps an adapter position to a list index by skipping the title row, so position 1 reads
     * index 0.
     */
    private InterestListElement getElement(int position) {
        return elements.get(position - 1);
    }

    /**
     * Runs on the main thread once the diff is ready. The length check reads the old list before
     * it is replaced: with 3 shown and 5 incoming it is true, and the listener is asked to update
     * its decorator.
     */
    private void applyDiffResult(ArrayList<InterestListElement> incomingElements, DiffUtil.DiffResult result) throws Exception {
        boolean hasDifferentLength =
                (this.elements == null ? 0 : this.elements.size()) != (incomingElements != null ? incomingElements.size() : 0);

        // The new list has to be in place before updates are dispatched, because rows rebound
        // during dispatch read their data from it.
        this.elements = incomingElements;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // The layout manager state is saved here and restored after dispatch so the scroll
            // position survives the inserts and removals.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();

            // Position 0 is the title row, so list positions are shifted by one
            result.dispatchUpdatesTo(new ALUCorrectCallback(this) {
                @Override
                public int onCorrect(int position) {
                    return position + 1;
                }
            });

            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

        if (hasDifferentLength) {
            listener.onRequireUpdateDecorator();
        }
        listener.onItemsAdded();
    }

    /**
     * The diff compares the list currently held with the incoming one off the main thread; the
     * incoming list object itself becomes the adapter's list when the result is applied.
     */
    public void addAll(final ArrayList<InterestListElement> interestListElements) {
        if (elements == null) {
            elements = new ArrayList<>();
        }

        // Failures while computing or applying the diff go to FileLogManager.e rather than ending
        // in an uncaught error.
        disposables.add(Observable.just(new InterestDiffCallback(elements, interestListElements))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> applyDiffResult(interestListElements, result),
                        FileLogManager::e)
        );
    }

    /**
     * Empties the list in place, so the next addAll diffs from an empty list and every incoming
     * entry is dispatched as an insert.
     */
    public void clear() {
        if (elements != null) {
            elements.clear();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the title, so 4 elements give 5 rows.
        return (elements == null) ? 0 : elements.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return getElement(position - 1).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only item rows carry data; the title row (type 0) is left as inflated.
        if (holder instanceof InterestViewHolder && getItemViewType(position) == 1) {
            InterestViewHolder interestViewHolder = ((InterestViewHolder)holder);
            interestViewHolder.titleView.setText(getElement(position).getBank());
            interestViewHolder.rateView.setText(getElement(position).getRate());
            try {
                // The country view is checked because findViewById returns null when the inflated
                // layout has no view with that id.
                if (interestViewHolder.countryView != null) {
                    // A Locale with an empty language and the element's country code yields that
                    // country's display name in the default locale. Any exception here is
                    // swallowed so the remaining fields are still bound.
                    Locale language = new Locale("", getElement(position).getCountryCode());
                    interestViewHolder.countryView.setText(language.getDisplayCountry().trim());
                }
            } catch (Exception ignored) {
            }
            // The modification date is passed to Helper.formatDate with the source pattern
            // yyyy-MM-dd and the display pattern d MMM yyyy.
            interestViewHolder.dateView.setText(Helper.formatDate("yyyy-MM-dd", "d MMM yyyy", getElement(position).getModificationDate()));
            Helper.setFlagImageByCountryCode(getElement(position).getCountryCode(), interestViewHolder.flagView);

            // Binding replaces the click listener each time, so a recycled row reports the element
            // it now shows.
            interestViewHolder.bindClickListener(getElement(position), listener);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Type 1 is an item row; every other type, which is the title at position 0, gets the
        // title layout.
        switch (viewType) {
            case 1:
                return new InterestViewHolder(inflater.inflate(R.layout.interest_list_item, parent, false));
            default:
                return new InterestTitleViewHolder(inflater.inflate(R.layout.interest_list_title, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * Entries match by id, and a matched entry is rebound only when its bank, country code or rate
     * differ. A null list counts as empty for the sizes.
     */
    private class InterestDiffCallback extends DiffUtil.Callback {
        private final ArrayList<InterestListElement> oldList;
        private final ArrayList<InterestListElement> newList;

        InterestDiffCallback(ArrayList<InterestListElement> oldList, ArrayList<InterestListElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getBank().equals(newList.get(newItemPosition).getBank())
                    && oldList.get(oldItemPosition).getCountryCode().equals(newList.get(newItemPosition).getCountryCode())
                    && oldList.get(oldItemPosition).getRate().equals(newList.get(newItemPosition).getRate());

        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
        }

        @Override
        public int getNewListSize() {
            return (newList != null) ? newList.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return (oldList != null) ? oldList.size() : 0;
        }
    }

    static class InterestTitleViewHolder extends RecyclerView.ViewHolder {

        InterestTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class InterestViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView titleView;
        TextView dateView;
        ImageView flagView;
        TextView countryView;
        TextView rateView;

        InterestViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
            flagView = itemView.findViewById(R.id.flag);
            countryView = itemView.findViewById(R.id.country);
            rateView = itemView.findViewById(R.id.rate);
        }

        void bindClickListener(InterestListElement interestListElement,
                               IInterestListAdapter interestListAdapter) {
            // The element is captured when the row is bound, not looked up when it is clicked.
            itemView.setOnClickListener(view -> interestListAdapter.onClickElement(interestListElement));
        }
    }
}
