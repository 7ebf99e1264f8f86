/*
 * Interactor contract for the fix-dates list: load the first page or the next page.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment.interfaces;

public interface IFixDatesListInteractor {
    void getNextPageItems();

    void getItems();
}
