/*
 * Forwards list update events to a RecyclerView adapter, first passing every start, from and to
 * position through onCorrect; counts and payloads pass unchanged.
 */
package com.wellelia.main.code.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

public class ALUCorrectCallback implements ListUpdateCallback {
    @NonNull private final RecyclerView.Adapter adapter;

    public ALUCorrectCallback(@NonNull RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        adapter.notifyItemRangeChanged(onCorrect(position), count, payload);
    }
    @Override
    public void onInserted(int position, int count) {
        adapter.notifyItemRangeInserted(onCorrect(position), count);
    }
    @Override
    public void onMoved(int fromPosition, int toPosition) {
        adapter.notifyItemMoved(onCorrect(fromPosition), onCorrect(toPosition));
    }
    @Override
    public void onRemoved(int position, int count) {
        adapter.notifyItemRangeRemoved(onCorrect(position), count);
    }

    /**
     * Returns the position unchanged; a subclass returning position + 1 would shift every
     * notification down one row, so an event at 0 would notify row 1.
     */
    public int onCorrect(int position) {
        return position;
    }
}
