/*
 * Presenter entry points for view creation and for first-page and next-page item requests.
 */
package com.wellelia.main.code.fragments.analVideosListFragment.interfaces;

public interface IAnalVideoListPresenter {
    void onViewCreated();

    void onRequireItems();

    void onRequireNextPageItems();
}
