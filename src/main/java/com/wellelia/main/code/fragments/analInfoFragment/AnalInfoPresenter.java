/*
 * Drives the analytics detail screen. It asks the interactor for the item whose id was set, keeps
 * the last response, and pushes data or errors to the view on the UI thread. It also forwards
 * image taps to the router and toggles the item in favourites storage. setId and setSQLiteManager
 * must be called before the view is created or the star is tapped.
 */
package com.wellelia.main.code.fragments.analInfoFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoInteractor;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoOutput;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoPresenter;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoRouter;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoView;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SQLiteStorageManager;
import com.wellelia.main.code.objects.AnalyticsDetailsResponse;

public class AnalInfoPresenter extends BasePresenter<IAnalInfoView, IAnalInfoRouter, IAnalInfoInteractor>
        implements IAnalInfoPresenter, IAnalInfoOutput {

    /**
     * The last received response, replayed to a recreated view and stored when starred.
     */
    private AnalyticsDetailsResponse response;
    private SQLiteStorageManager storageManager;
    private String id;

    @Override
    public void onViewCreated() {
        // A recreated view gets the kept response without a second request.
        if (response != null) {
            onDataReceived(response);
            return;
        }
        onRequireData();
    }

    @Override
    public void onRequireData() {
        getInteractor().getData(id);
    }

    @Override
    public void onDataReceived(AnalyticsDetailsResponse response) {
        // The response is stored before posting, so a view created in the meantime replays it and
        // starring can use it.
        this.response = response;
        // Interactor callbacks arrive off the UI thread.
        runUiThreadTask(() -> getView().showData(response));
    }

    @Override
    public void onDataFail(int error) {
        runUiThreadTask(() -> getView().showError(error));
    }

    @Override
    public void onOpenImage(String url) {
        getRouter().onOpenImage(url);
    }

    /**
     * The pair with everything but letters removed, for example "EUR/USD" gives "EURUSD"; "" before
     * any data arrives.
     */
    @Override
    public String getClearPair() {
        return response == null ? "" : Helper.getOnlyLetters(response.getPair());
    }

    /**
     * Adds the shown item to favourites, or removes it when already there. Nothing happens before
     * the data arrives.
     */
    public void onFavoriteClick() {
        if (response == null) return;

        // Presence is checked by id, while insertion takes the whole response. A failed insert
        // leaves the star unchanged, because the router is not told.
        if (storageManager.checkEntryAlreadyExist(id)) {
            storageManager.deleteFavorite(id);
            getRouter().onChangeFavoriteStatus(false);
        } else if (storageManager.insertFavorite(response)) {
            getRouter().onChangeFavoriteStatus(true);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSQLiteManager(SQLiteStorageManager storageManager) {
        this.storageManager = storageManager;
    }
}
