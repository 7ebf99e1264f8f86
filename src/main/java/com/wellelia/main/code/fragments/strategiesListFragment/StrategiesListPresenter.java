/*
 * Relays list requests from the view to the interactor and carries the interactor's results back
 * to the view. Each output callback arrives on the interactor's callback thread, so it is wrapped
 * in runUiThreadTask, and the private helper it runs makes the actual view call. onViewCreated
 * does nothing; loading starts only when the view calls onRequireItems or onRequireNextPageItems.
 */
package com.wellelia.main.code.fragments.strategiesListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListInteractor;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListOutput;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListPresenter;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListRouter;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListView;
import com.wellelia.main.code.objects.StrategiesListElement;

import java.util.ArrayList;

public class StrategiesListPresenter extends BasePresenter<IStrategiesListView, IStrategiesListRouter, IStrategiesListInteractor> implements IStrategiesListPresenter, IStrategiesListOutput {

    @Override
    public void onViewCreated() { }

    @Override
    public void onItemsEmpty() {
        runUiThreadTask(this::showEmptyState);
    }

    private void showEmptyState() {
        getView().setEmpty();
    }

    @Override
    public void onItemsFail(final int messageId) {
        runUiThreadTask(() -> showFailure(messageId));
    }

    private void showFailure(final int messageId) {
        getView().showError(messageId);
    }

    @Override
    public void onItemsReceived(final ArrayList<StrategiesListElement> items, final boolean nextPageLoading, final boolean lastPage) {
        // The lambda captures the arguments, so each queued task delivers the exact list and flags
        // of its own response.
        runUiThreadTask(() -> deliverItems(lastPage, nextPageLoading, items));
    }

    @Override
    public void onRequireItems() {
        getInteractor().getItems();
    }

    @Override
    public void onRequireNextPageItems() {
        getInteractor().getNextPageItems();
    }

    /**
     * Sets the last-page flag before adding items, so that adapter.getLastPage(), which the view's
     * onItemsAdded reads before attaching a load-more listener, already reflects this response.
     * First-page results go through setItems and later pages through setNextPageItems.
     */
    private void deliverItems(final boolean lastPage, final boolean nextPageLoading, final ArrayList items) {
        getView().isLastPage(lastPage);
        if (nextPageLoading) {
            getView().setNextPageItems(items);
        } else {
            getView().setItems(items);
        }
    }

}
