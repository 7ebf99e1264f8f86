/*
 * Declares two callbacks: a decorator update request and an element click carrying an analytics
 * id.
 */
package com.wellelia.main.code.fragments.favoritesListFragment.interfaces;

public interface IFavoritesListAdapter {
    void onRequireUpdateDecorator();
    void onClickAnalyticsListElement(String analyticsId);
}
