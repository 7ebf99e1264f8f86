/*
 * Requests the first page of list items, or the next page.
 */
package com.wellelia.main.code.fragments.analVideosListFragment.interfaces;

public interface IAnalVideoListInteractor {
    void getItems();
    void getNextPageItems();
}
