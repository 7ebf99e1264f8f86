/*
 * Lists currencies with their code and name, and marks as selected the one whose code equals the
 * string given at construction. Tapping a row passes that row's element to the listener; the
 * adapter itself changes no state on a tap. The marked currency is fixed for the adapter's
 * lifetime. Click listeners are attached on window attach and removed on detach, and the view type
 * is the layout id to inflate.
 */
package com.wellelia.main.code.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.interfaces.ICurrencyAlertDialog;
import com.wellelia.main.code.objects.CurrencyConverterElement;
import com.wellelia.main.code.views.AlertRadioView;

import java.util.List;

/**
 * Currency Alert Picker adapter
 */

public class CurrencyPickerRecyclerAdapter extends RecyclerView.Adapter<CurrencyPickerRecyclerAdapter.CurrencyViewHolder> {

    private final List<CurrencyConverterElement> elements;
    private final ICurrencyAlertDialog listener;
    /**
     * Set once in the constructor; a tap does not update it, so the radio marks stay as first
     * bound until a new adapter is made.
     */
    private final String selectedCurrency;

    private LayoutInflater inflater;

    public CurrencyPickerRecyclerAdapter(List<CurrencyConverterElement> elements, String selectedCurrency, ICurrencyAlertDialog listener) {
        this.listener = listener;
        this.selectedCurrency = selectedCurrency;
        this.elements = elements;
    }

    /**
     * Get one item from data store
     *
     * @param position position into collection
     * @return Item
     */
    private CurrencyConverterElement getItem(int position) {
        return elements.get(position);
    }

    /**
     * Send the item back to interface for usage
     *
     * @param holder Single View
     * @param v      The Root View
     */
    private void dispatchSelection(CurrencyViewHolder holder, View v) {
        // With a null listener a tap does nothing.
        if (listener != null)
            listener.onSelected(getItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        if (elements == null) return 0;
        return elements.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CurrencyViewHolder holder, int position) {

        holder.titleView.setText(getItem(position).getCurrency());
        holder.descriptionView.setText(getItem(position).getCurrencyName());
        // Exact, case-sensitive match: a row with "EUR" is marked when selectedCurrency is "EUR",
        // but not when it is "eur".
        holder.radioView.setValue(getItem(position).getCurrency().equals(selectedCurrency));
    }

    @NonNull
    @Override
    public CurrencyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // viewType carries the layout resource id from getItemViewType, so it can be inflated
        // directly.
        View v = inflater.inflate(viewType, parent, false);
        return new CurrencyViewHolder(v);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CurrencyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The holder is captured, so dispatchSelection reads the adapter position at tap time and
        // sends the element currently in that row.
        holder.rootView.setOnClickListener(v -> dispatchSelection(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CurrencyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.currency_picker_list_item;
    }

    /**
     * Embedded class to set-up the View Holder
     */
    static class CurrencyViewHolder extends RecyclerView.ViewHolder {

        // Memory views
        View rootView;
        TextView titleView;
        TextView descriptionView;
        AlertRadioView radioView;

        CurrencyViewHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            titleView = rootView.findViewById(R.id.title);
            descriptionView = rootView.findViewById(R.id.description);
            radioView = rootView.findViewById(R.id.radio);
        }
    }
}
