/*
 * Display operations a market list view provides: set a list of elements, show an error by its id,
 * or switch to the empty state.
 */
package com.wellelia.main.code.fragments.marketListFragment.interfaces;

import com.wellelia.main.code.objects.MarketListElement;

import java.util.ArrayList;

public interface IMarketListView {
    void setItems(ArrayList<MarketListElement> list);
    void showError(int errorId);
    void setEmpty();
}
