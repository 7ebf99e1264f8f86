/*
 * Requests for the first page of list items and then for each following page.
 */
package com.wellelia.main.code.fragments.analListFragment.interfaces;

public interface IAnalListInteractor {

    void getItems();

    void getNextPageItems();
}
