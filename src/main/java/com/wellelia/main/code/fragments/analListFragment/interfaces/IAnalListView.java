/*
 * Display calls for the list screen: replace or append items, show the empty or error state, and
 * mark the last page.
 */
package com.wellelia.main.code.fragments.analListFragment.interfaces;

import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public interface IAnalListView {

    void setItems(ArrayList<AnalyticsListElement> list);

    void setNextPageItems(ArrayList<AnalyticsListElement> list);

    void setEmpty();

    void showError(int errorMessageId);

    void isLastPage(boolean isLastPage);
}
