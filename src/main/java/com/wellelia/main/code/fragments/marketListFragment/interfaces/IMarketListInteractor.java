/*
 * Declares getItems, which returns nothing, so any items must be reported through callbacks.
 */
package com.wellelia.main.code.fragments.marketListFragment.interfaces;

public interface IMarketListInteractor {
    void getItems();
}
