/*
 * Callbacks that report the outcome of an item request: an empty result, a failure carrying an
 * error id, or the received list of market elements.
 */
package com.wellelia.main.code.fragments.marketListFragment.interfaces;

import com.wellelia.main.code.objects.MarketListElement;

import java.util.ArrayList;

public interface IMarketListOutput {
    void setEmpty();
    void onItemsFail(int errorId);
    void onItemsReceived(ArrayList<MarketListElement> list);
}
