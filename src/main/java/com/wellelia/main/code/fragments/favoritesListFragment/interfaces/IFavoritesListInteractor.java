/*
 * Declares one item-loading call that takes an SQLiteStorageManager as its argument.
 */
package com.wellelia.main.code.fragments.favoritesListFragment.interfaces;

import com.wellelia.main.code.managers.SQLiteStorageManager;

public interface IFavoritesListInteractor {
    void getItems(SQLiteStorageManager storageManager);
}
