/*
 * Mediates favorites loading: it opens a SQLite storage manager when the view is created, hands it
 * to the interactor on each items request, forwards the interactor's three outcomes to the view,
 * and closes the database when the view is destroyed. Each step is skipped when no activity
 * exists, so callbacks arriving after the screen is gone do nothing.
 */
package com.wellelia.main.code.fragments.favoritesListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListInteractor;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListOutput;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListPresenter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListRouter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListView;
import com.wellelia.main.code.managers.SQLiteStorageManager;
import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public class FavoritesListPresenter extends BasePresenter<IFavoritesListView, IFavoritesListRouter, IFavoritesListInteractor> implements IFavoritesListPresenter, IFavoritesListOutput {

    /**
     * Owned by this presenter: created in onViewCreated, closed and cleared in onViewDestroyed,
     * and null outside that window.
     */
    private SQLiteStorageManager storageManager;


    @Override
    public void onItemsEmpty() {
        if (activityExist()) {
            getView().setEmpty();
        }
    }

    @Override
    public void onItemsFail(int errorMessageStringId) {
        if (activityExist()) {
            getView().showError(errorMessageStringId);
        }
    }

    @Override
    public void onItemsReceived(ArrayList<AnalyticsListElement> items) {
        if (activityExist()) {
            getView().setItems(items);
        }
    }

    @Override
    public void onRequireItems() {
        // Requests arriving before onViewCreated or after onViewDestroyed are dropped, because the
        // manager is null then.
        if (activityExist() && storageManager != null) {
            getInteractor().getItems(storageManager);
        }
    }

    @Override
    public void onViewCreated() {
        if (activityExist()) {
            storageManager = new SQLiteStorageManager(getActivity());
        }
    }

    @Override
    public void onViewDestroyed() {
        if (activityExist()) {
            // Clearing the field after closing turns a repeated destroy call into a no-op instead
            // of a second close.
            if (storageManager != null) {
                storageManager.closeDb();
                storageManager = null;
            }
        }
    }
}
