/*
 * Loads the saved favorites from the storage manager it is given and reports the result through
 * exactly one output callback: a failure with a fixed string resource when storage returns null,
 * an empty notice when the list has no items, otherwise the items themselves. Everything runs
 * synchronously on the caller's thread.
 */
package com.wellelia.main.code.fragments.favoritesListFragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListInteractor;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListOutput;
import com.wellelia.main.code.managers.SQLiteStorageManager;
import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public class FavoritesListInteractor extends BaseInteractor<IFavoritesListOutput> implements IFavoritesListInteractor {

    @Override
    public void getItems(SQLiteStorageManager storageManager) {
        // A null manager returns silently, so no output callback fires and the view keeps whatever
        // it showed before.
        if (storageManager == null) {
            return;
        }
        final ArrayList<AnalyticsListElement> items = storageManager.getFavorites();
        // Null and empty are kept apart: null means storage failed and leads to the error panel,
        // while an empty list leads to the empty panel.
        if (items == null) {
            getOutput().onItemsFail(R.string.vote_condition_unknown);
        } else if (items.size() == 0) {
            getOutput().onItemsEmpty();
        } else {
            getOutput().onItemsReceived(items);
        }
    }
}
