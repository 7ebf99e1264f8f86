/*
 * Presenter entry points, called once the view has been created and whenever items are required.
 */
package com.wellelia.main.code.fragments.marketListFragment.interfaces;

public interface IMarketListPresenter {
    void onViewCreated();

    void onRequireItems();
}
