/*
 * Shows calendar detail rows, one per element, with time, previous, actual and forecast values.
 * addAll diffs the shown list against a new one on the computation scheduler and applies the
 * result on the main thread, while clear drops any update still waiting and empties the list. Only
 * the newest update is kept, and it is tracked in pendingUpdate.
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
import com.wellelia.main.code.objects.CalendarInfoElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class CalendarInfoRecyclerAdapter extends RecyclerView.Adapter<CalendarInfoRecyclerAdapter.CalendarInfoViewHolder> {

    /**
     * Null until the first addAll or clear. It is replaced and never changed in place, so a diff
     * still reading the old list is not affected.
     */
    private ArrayList<CalendarInfoElement> elements;

    private final StrongRecyclerView recyclerView;
    private final CompositeDisposable disposables;
    /**
     * Removing it from disposables also disposes it, which cancels the diff or its delivery to the
     * main thread.
     */
    private Disposable pendingUpdate;

    private LayoutInflater inflater;

    public CalendarInfoRecyclerAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.disposables = disposables;
    }

    /*-----------------------------------------------------------------------------------------*/

    private class CalendarInfoDiffCallback extends DiffUtil.Callback {

        private final ArrayList<CalendarInfoElement> oldElements;
        private final ArrayList<CalendarInfoElement> newElements;

        CalendarInfoDiffCallback(ArrayList<CalendarInfoElement> oldElements, ArrayList<CalendarInfoElement> newElements) {
            this.oldElements = oldElements;
            this.newElements = newElements;
        }

        @Override
        public int getOldListSize() {
            return oldElements != null ? oldElements.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newElements != null ? newElements.size() : 0;
        }

        /**
         * Rows match by their time string alone; two elements with the same time count as the same
         * row.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldElements.get(oldItemPosition).getTime().equals(newElements.get(newItemPosition).getTime());
        }

        /**
         * Only the three shown values are compared, so a change to any other field does not rebind
         * the row.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldElements.get(oldItemPosition).getActual().equals(newElements.get(newItemPosition).getActual()) &&
                    oldElements.get(oldItemPosition).getForecast().equals(newElements.get(newItemPosition).getForecast()) &&
                    oldElements.get(oldItemPosition).getPrevious().equals(newElements.get(newItemPosition).getPrevious());
        }

    }

    /*-----------------------------------------------------------------------------------------*/

    private CalendarInfoElement getElement(int position) {
        return elements.get(position);
    }

    /**
     * The list is replaced before dispatch so that getItemCount already returns the new size when
     * RecyclerView processes the notifications. Without a layout manager, the list is replaced but
     * no change is reported.
     */
    private void applyDiffResult(ArrayList<CalendarInfoElement> newElements, DiffUtil.DiffResult result) throws Exception {

        elements = newElements;

        if(recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Saving and restoring the layout manager state keeps the scroll position while rows
            // are inserted or removed.
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            result.dispatchUpdatesTo(this);
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }

    }

    /*-----------------------------------------------------------------------------------------*/

    public void addAll(ArrayList<CalendarInfoElement> newList) {

        // Gives the first diff an empty old list, so every new row is reported as an insertion.
        if(elements == null) elements = new ArrayList<>();

        // The callback captures the current list on the calling thread. The diff runs on the
        // computation scheduler and is applied on the main thread. Errors are only logged.
        // A newer call replaces an update that has not been applied yet, so every diff starts
        // from the list that is currently shown.
        if (pendingUpdate != null)
            disposables.remove(pendingUpdate);
        pendingUpdate = Observable
                .just(new CalendarInfoDiffCallback(elements, newList))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> applyDiffResult(newList, result), FileLogManager::e);
        disposables.add(pendingUpdate);

    }

    /**
     * Drops an update not applied yet and shows an empty list. A new list is put in place, so a
     * diff still reading the old one is not disturbed.
     */
    public void clear() {
        if (pendingUpdate != null)
            disposables.remove(pendingUpdate);
        if(elements != null) {
            int count = elements.size();
            elements = new ArrayList<>();
            notifyItemRangeRemoved(0, count);
        }
    }

    /*-----------------------------------------------------------------------------------------*/

    @Override
    public int getItemCount() {
        if(elements == null) return 0;
        else return elements.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode.
        return getElement(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id is used as the view type, and onCreateViewHolder inflates it
        // directly.
        return R.layout.calendar_info_list_item;
    }

    /*-----------------------------------------------------------------------------------------*/

    @Override
    public void onBindViewHolder(@NonNull CalendarInfoViewHolder holder, int position) {
        holder.dateView.setText(getElement(position).getTime());
        // An empty value is shown as "-" in each of the three columns.
        holder.previousView.setText(getElement(position).getPrevious().equals("") ? "-" : getElement(position).getPrevious());
        holder.actualView.setText(getElement(position).getActual().equals("") ? "-" : getElement(position).getActual());
        holder.forecastView.setText(!getElement(position).getForecast().equals("") ? getElement(position).getForecast() : "-");
    }

    @NonNull
    @Override
    public CalendarInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater passed to the constructor may be null; the parent's context is then used.
        if (inflater == null) inflater = LayoutInflater.from(parent.getContext());
        return new CalendarInfoViewHolder(inflater.inflate(viewType, parent, false));
    }

    /*-----------------------------------------------------------------------------------------*/

    static class CalendarInfoViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView dateView;
        TextView previousView;
        TextView actualView;
        TextView forecastView;

        CalendarInfoViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;

            dateView = itemView.findViewById(R.id.date);
            previousView = itemView.findViewById(R.id.previous);
            actualView = itemView.findViewById(R.id.actual);
            forecastView = itemView.findViewById(R.id.forecast);

        }

    }

}
