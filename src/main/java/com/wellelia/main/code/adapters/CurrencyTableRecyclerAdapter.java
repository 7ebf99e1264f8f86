package com.wellelia.main.code.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.fragments.currencyConverterFragment.interfaces.ICurrencyConverterAdapter;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CurrencyConverterElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Currency Table
 */

public class CurrencyTableRecyclerAdapter extends RecyclerView.Adapter<CurrencyTableRecyclerAdapter.TableViewHolder> {

    /**
     * Holds the last applied table. It is replaced as a whole in applyResult on the main thread.
     */
    private List<CurrencyConverterElement> items;
    /**
     * Must be set before addItems is called with a non-empty list. It is read when the calculation
     * runs on the computation thread, not when addItems is called.
     */
    private CurrencyConverterElement compareElement;
    private final StrongRecyclerView recyclerView;
    private final ICurrencyConverterAdapter listener;
    private final CompositeDisposable disposables;
    private Disposable pendingUpdate;

    private LayoutInflater inflater;

    public CurrencyTableRecyclerAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, ICurrencyConverterAdapter listener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    /**
     * Gets the table items, recalculates the value in the cycle and return it
     * back for DiffUtil comparison
     *
     * @param tableItems theItems we want to show
     * @return A Single with result in a callback
     */
    private Single<List<CurrencyConverterElement>> recalculate(List<CurrencyConverterElement> tableItems) {
        // An exception thrown in calculateItems reaches the Single as an error and ends up in the
        // file log.
        return Single.create(emitter -> calculateItems(tableItems, emitter));
    }

    /**
     * Get an item from store
     *
     * @param position calculate the item position
     * @return Item
     */
    private CurrencyConverterElement getItem(int position) {
        return items.get(position);
    }

    /**
     * Here is the central entry point where we need to execute all comparison job to provide only change items
     * in separate thread using background observer, and then calling the main update Thread
     * method @applyResult
     *
     * @param tableItems The Items which will compared
     */
    public void addItems(List<CurrencyConverterElement> tableItems) {

        // The diff needs an old list. An empty one makes every calculated element an insert on the
        // first call.
        if (items == null)
            items = new ArrayList<>();

        // Calculation and diff run on the computation scheduler. The diff result and the list it
        // was computed against travel together in a Pair, so the main thread applies exactly that
        // list. The old list is the items field as it is when addItems is called; a newer call
        // cancels an update that has not been applied yet.
        if (pendingUpdate != null)
            disposables.remove(pendingUpdate);
        final List<CurrencyConverterElement> oldItems = items;
        pendingUpdate =
                recalculate(tableItems)
                        .flatMap(calcTableList -> Single.just(new CurrencyDiffCallback(oldItems, calcTableList)))
                        .map((diffCallback) -> {
                            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
                            return new Pair<>(result, diffCallback.getNewList());
                        })
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> applyResult(result),
                                FileLogManager::e);
        disposables.add(pendingUpdate);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Set the currency to be use before comparison
     *
     * @param element Currency Element to compare
     */
    public void setCompareCurrency(CurrencyConverterElement element) {
        compareElement = element;
    }

    /**
     * Recalculate Table Items when Values of the head item changed
     *
     * @param tableItems The table items
     * @param emitter    The Emitter of the result
     * @throws Exception Could throw an exception during recalculation
     */
    private void calculateItems(List<CurrencyConverterElement> tableItems, SingleEmitter emitter) throws Exception {

        // Elements are cloned, so setting their calc value changes neither the caller's list nor
        // the items currently shown, which the diff still compares against.
        List<CurrencyConverterElement> calcTableList = new ArrayList<>();

        if (tableItems != null && tableItems.size() > 0)
            for (int i = 0; i < tableItems.size(); i++)
                calcTableList.add(tableItems.get(i).cloneObject());

        // Recalculate the Table values according to selected value in the head
        for (CurrencyConverterElement element : calcTableList) {
            // Every element is recalculated against the price of compareElement; this throws if
            // compareElement is null and the list is not empty.
            element.setCalc(Helper.recalculateCurrencyValue("1", compareElement.getPrice(), element.getPrice()));
        }

        // Set the result into source when completed
        emitter.onSuccess(calcTableList);
    }

    /**
     * Update the items in store and notify the adapter for it
     *
     * @param result The result of DiffUtils comparison which will help to update only changed items
     * @throws Exception Throws an exception when it occurs
     */
    private void applyResult(Pair result) throws Exception {

        // Replace the old items
        items = (List<CurrencyConverterElement>) result.second;

        // update the cached current state of rv for scrolling back to position
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {

            // The new list was set before dispatch, so the rebinds triggered by the updates read
            // from it. Scroll state is saved and restored around the dispatch so the view keeps
            // its position.
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();

            // Update the adapter
            ((DiffUtil.DiffResult) result.first).dispatchUpdatesTo(this);

            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        // The listener is optional; without one, rendering finishes silently.
        if (listener != null) {
            listener.onFinishTableRendering();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TableViewHolder holder, int position) {

        holder.titleView.setText(getItem(position).getCurrency());
        holder.descriptionView.setText(getItem(position).getCurrencyName());

        if (getItem(position).getCalc() != null)
            holder.valueView.setText(getItem(position).getCalc());

        // A null or empty calc overrides the text above with "-".
        if (getItem(position).getCalc() == null || getItem(position).getCalc().equals(""))
            holder.valueView.setText("-");
    }

    @NonNull
    @Override
    public TableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        View v = inflater.inflate(viewType, parent, false);
        return new TableViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.currency_table_list_item;
    }

    /**
     * Embedded class to set-up the View Holder
     */
    static class TableViewHolder extends RecyclerView.ViewHolder {

        // Memory views
        View rootView;
        TextView titleView;
        TextView descriptionView;
        TextView valueView;

        TableViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.title);
            descriptionView = rootView.findViewById(R.id.description);
            valueView = rootView.findViewById(R.id.value);
        }
    }

    /**
     * Wrapper class to compare two collections of Currency Data Model
     */
    private class CurrencyDiffCallback extends DiffUtil.Callback {

        private final List<CurrencyConverterElement> oldList;
        private final List<CurrencyConverterElement> newList;

        CurrencyDiffCallback(List<CurrencyConverterElement> oldList, List<CurrencyConverterElement> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        public List<CurrencyConverterElement> getNewList() {
            return newList;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Rows redraw only when the calculated value or the price changes; a change to the
            // name alone does not rebind them.
            return oldList.get(oldItemPosition).getCalc().equals(newList.get(newItemPosition).getCalc())
                    && oldList.get(oldItemPosition).getPrice().equals(newList.get(newItemPosition).getPrice());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // A row is identified by its currency code.
            return oldList.get(oldItemPosition).getCurrency().equals(newList.get(newItemPosition).getCurrency());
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
