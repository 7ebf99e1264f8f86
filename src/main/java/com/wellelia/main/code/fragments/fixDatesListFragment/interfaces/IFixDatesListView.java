/*
 * View contract for a paged list: the first page and later pages are set through separate calls,
 * plus a last-page flag, a resource-id error and an empty state.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment.interfaces;

import com.wellelia.main.code.objects.FixDatesListElement;

import java.util.List;

public interface IFixDatesListView {
    void setItems(List<FixDatesListElement> items);
    void setNextPageItems(List<FixDatesListElement> items);
    void isLastPage(boolean lastPage);
    void showError(int errorResId);
    void setEmpty();
}
