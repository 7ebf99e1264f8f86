/*
 * Declares view creation and destruction hooks plus a request to load items.
 */
package com.wellelia.main.code.fragments.favoritesListFragment.interfaces;

public interface IFavoritesListPresenter {
    void onViewCreated();
    void onViewDestroyed();
    void onRequireItems();
}
