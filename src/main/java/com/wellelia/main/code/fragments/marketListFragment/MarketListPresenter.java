/*
 * Passes the view's requests for market items to the interactor and hands the interactor's results
 * back to the view. The class serves as both the view's presenter and the interactor's output. The
 * interactor's Retrofit callbacks arrive on its own executor, so each result is wrapped in
 * runUiThreadTask before it reaches the view. onViewCreated does nothing, so items are fetched
 * only when the view calls onRequireItems.
 */
package com.wellelia.main.code.fragments.marketListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListInteractor;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListOutput;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListPresenter;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListRouter;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListView;
import com.wellelia.main.code.objects.MarketListElement;

import java.util.ArrayList;

public class MarketListPresenter
        extends
            BasePresenter<
                    IMarketListView,
                    IMarketListRouter,
                    IMarketListInteractor>
        implements
            IMarketListPresenter,
            IMarketListOutput {

    /**
     * View created callback
     */
    @Override
    public void onViewCreated() {

    }

    /**
     * Запрос элементов
     */
    @Override
    public void onRequireItems() {
        // The call returns at once, and the result comes back later through onItemsReceived,
        // onItemsFail or setEmpty.
        getInteractor().getItems();
    }


    /**
     * Show error on view
     */
    private void showErrorOnView(int messageRes) {
        getView().showError(messageRes);
    }

    /**
     * Set empty on view
     */
    private void setEmptyOnView() {
        getView().setEmpty();
    }

    /**
     * Set items on view
     */
    private void setItemsOnView(ArrayList items) {
        getView().setItems(items);
    }

    /**
     * Список элементов получен
     */
    @Override
    public void onItemsReceived(ArrayList<MarketListElement> items) {
        // The lambda captures the list reference and hands it to the view unchanged when the task
        // runs.
        runUiThreadTask(() -> setItemsOnView(items));
    }

    /**
     * Error on load items
     *
     * @param messageRes message res
     */
    @Override
    public void onItemsFail(int messageRes) {
        runUiThreadTask(() -> showErrorOnView(messageRes));
    }

    /**
     * Set empty view
     */
    @Override
    public void setEmpty() {
        runUiThreadTask(this::setEmptyOnView);
    }
}
