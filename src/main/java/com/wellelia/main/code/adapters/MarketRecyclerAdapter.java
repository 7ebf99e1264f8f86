/*
 * Shows a title row followed by one row per currency pair, with its buy and sell percentages drawn
 * both as text and as weighted bars. addAll diffs the shown list against the incoming one on the
 * computation scheduler. applyDiffResult then swaps the list in on the main thread, dispatches
 * updates shifted past the title row and keeps the scroll state. It asks the listener to refresh
 * its decorator when the count changed. Only the latest addAll is kept in flight: pendingUpdate
 * tracks it inside the shared CompositeDisposable.
 */
package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.objects.MarketListElement;
import com.wellelia.main.code.utils.ALUCorrectCallback;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class MarketRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MarketListElement> elements;
    private LayoutInflater inflater;
    private final IMarketListAdapter listener;
    private final StrongRecyclerView recyclerView;

    private final CompositeDisposable disposables;

    /**
     * Subscription from the latest addAll, or null before the first; it is replaced by the next
     * call.
     */
    private Disposable pendingUpdate;

    public MarketRecyclerAdapter(LayoutInflater layoutInflater,
                                 StrongRecyclerView strongRecyclerView,
                                 IMarketListAdapter marketListAdapter,
                                 CompositeDisposable compositeDisposable){
        inflater = layoutInflater;
        recyclerView = strongRecyclerView;
        listener = marketListAdapter;
        disposables = compositeDisposable;
    }

    /**
     * Position 1 reads index 0 because position 0 is the title row.
     */
    private MarketListElement getElement(int position) {
        return elements.get(position - 1);
    }

    /**
     * The length check compares the old list with the incoming one before the swap. For example,
     * 10 pairs replaced by 10 gives false, so the decorator callback is skipped.
     */
    private void applyDiffResult(ArrayList<MarketListElement> incomingElements, DiffUtil.DiffResult result) throws Exception {
        boolean hasDifferentLength =
                (this.elements == null ? 0 : this.elements.size()) != (incomingElements != null ? incomingElements.size() : 0);

        // Set before dispatch so rows rebound during dispatch read the new list.
        this.elements = incomingElements;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Saved here and restored after dispatch so inserts and removals do not move the
            // scroll position.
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
    }

    public void addAll(final ArrayList<MarketListElement> marketListElements) {
        if (elements == null) {
            elements = new ArrayList<>();
        }

        // A newer call replaces an update that has not been applied yet, so every diff starts
        // from the list that is currently shown.
        if (pendingUpdate != null)
            disposables.remove(pendingUpdate);
        // CompositeDisposable.remove above also disposes the removed subscription, so its result
        // never reaches applyDiffResult and the list is swapped only by the newest call.
        pendingUpdate = Observable.just(new MarketDiffCallback(elements, marketListElements))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> applyDiffResult(marketListElements, result),
                        FileLogManager::e);
        disposables.add(pendingUpdate);
    }

    @Override
    public int getItemCount() {
        // Title row plus one row per pair; zero while no list has been set.
        return (elements == null) ? 0 : elements.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return getElement(position - 1).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only item rows carry data; the title row has type 2.
        if (holder instanceof MarketViewHolder && getItemViewType(position) == 1) {
            MarketViewHolder marketViewHolder = ((MarketViewHolder) holder);
            marketViewHolder.pairView.setText(getElement(position).getPairName());

            // Both percentages are formatted through the R.string.percent resource.
            marketViewHolder.buyPercentText.setText(marketViewHolder.itemView.getResources().getString(R.string.percent, getElement(position).getBuyPercent()));
            marketViewHolder.sellPercentText.setText(marketViewHolder.itemView.getResources().getString(R.string.percent, getElement(position).getSellPercent()));

            LinearLayout.LayoutParams buyParams = (LinearLayout.LayoutParams)marketViewHolder.buyBar.getLayoutParams();
            // The percentages become the bars' LinearLayout weights, and setting the params back
            // requests a new layout so the new weights take effect.
            buyParams.weight = getElement(position).getBuyPercent();
            marketViewHolder.buyBar.setLayoutParams(buyParams);

            LinearLayout.LayoutParams sellParams = (LinearLayout.LayoutParams)marketViewHolder.sellBar.getLayoutParams();
            sellParams.weight = getElement(position).getSellPercent();
            marketViewHolder.sellBar.setLayoutParams(sellParams);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        // Type 1 is an item row; the default covers the title at position 0.
        switch (viewType) {
            case 1:
                return new MarketViewHolder(inflater.inflate(R.layout.market_list_item, parent, false));
            default:
                return new MarketTitleViewHolder(inflater.inflate(R.layout.market_title_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 2 : 1;
    }

    /**
     * Pairs match by name, and a matched pair is rebound only when its buy percent differs. A null
     * list counts as empty for the sizes.
     */
    private class MarketDiffCallback extends DiffUtil.Callback {
        private final ArrayList<MarketListElement> oldList;
        private final ArrayList<MarketListElement> newList;

        MarketDiffCallback(ArrayList<MarketListElement> oldList, ArrayList<MarketListElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getBuyPercent() == newList.get(newItemPosition).getBuyPercent();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).getPairName().equals(newList.get(newItemPosition).getPairName());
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

    static class MarketTitleViewHolder extends RecyclerView.ViewHolder {

        MarketTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class MarketViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        TextView pairView;

        View buyBar;
        View sellBar;

        TextView buyPercentText;
        TextView sellPercentText;

        MarketViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            pairView = itemView.findViewById(R.id.pair);

            buyBar = itemView.findViewById(R.id.buyPercents);
            sellBar = itemView.findViewById(R.id.sellPercents);

            buyPercentText = itemView.findViewById(R.id.buyPercentsText);
            sellPercentText = itemView.findViewById(R.id.sellPercentsText);
        }
    }
}
