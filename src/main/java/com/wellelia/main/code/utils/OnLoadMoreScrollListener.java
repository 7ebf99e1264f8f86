/*
 * A paging scroll listener for a LinearLayoutManager list. When the first visible position comes
 * within five items of the unseen tail, it increments a page counter and calls onLoadMore. It then
 * stays blocked until the item count grows past the count it last recorded.
 */
package com.wellelia.main.code.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class OnLoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int previousItemCount = 0;
    /**
     * Page 1 is taken as already loaded, so the first request asks for page 2.
     */
    private int currentPage = 1;
    /**
     * Starting true means nothing is requested until the list first reports more items than zero.
     */
    private boolean isLoading = true;
    public OnLoadMoreScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int newTotalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (isLoading) {
            if (newTotalItemCount > previousItemCount) {
                isLoading = false;
                previousItemCount = newTotalItemCount;
            }
        }

        // Example: 50 items, 10 children shown and first visible 35 gives 40 <= 40, so page 2 is
        // requested. If that load adds no items, isLoading stays true and no further pages are
        // requested.
        if (!isLoading && newTotalItemCount - visibleItemCount <= firstVisibleItemPosition + 5) {
            currentPage++;
            onLoadMore(currentPage);

            isLoading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
