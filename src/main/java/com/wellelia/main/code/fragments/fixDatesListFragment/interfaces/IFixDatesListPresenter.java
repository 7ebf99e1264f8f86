/*
 * Presenter hooks for the fix-dates list: view created, first page needed, next page needed.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment.interfaces;

public interface IFixDatesListPresenter {
    void onViewCreated();

    void onRequireNextPageItems();

    void onRequireItems();
}
