/*
 * Sits between the view and the interactor. View requests go to the interactor, and each result
 * callback from the interactor, which arrives on a background thread, is re-posted with
 * runUiThreadTask before the matching view method runs.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerInteractor;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerOutput;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerPresenter;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerRouter;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerView;
import com.wellelia.main.code.objects.MetaTraderServerElement;

import java.util.List;

public class MetaTraderServerPresenter extends BasePresenter<IMetaTraderServerView, IMetaTraderServerRouter, IMetaTraderServerInteractor> 
        implements IMetaTraderServerPresenter, IMetaTraderServerOutput{



    /**
     * Nothing to prepare here; the view starts the first load itself after calling this.
     */
    @Override
    public void onViewCreated() {
    }

    @Override
    public void onRequireItems() {
        getInteractor().getItems();
    }

    /**
     * resource is a string resource id that is passed unchanged to the view's error screen.
     */
    @Override
    public void onItemsFail(final int resource) {
        runUiThreadTask(() -> showItemsError(resource));
    }

    @Override
    public void onItemsReceived(final List<MetaTraderServerElement> items) {
        runUiThreadTask(() -> showItems(items));
    }

    @Override
    public void setEmpty() {
        runUiThreadTask(this::showEmptyState);
    }

    private void showItemsError(int resource) {
        getView().showError(resource);
    }

    /**
     * Takes a raw List, so no element type is checked before it reaches the view's setItems.
     */
    private void showItems(List items) {
        getView().setItems(items);
    }

    private void showEmptyState() {
        getView().setEmpty();
    }

}
