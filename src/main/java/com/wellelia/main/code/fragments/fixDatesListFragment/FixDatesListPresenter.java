/*
 * Connects the fix-dates list view with its interactor and also acts as the interactor's output.
 * View requests are forwarded to the interactor unchanged. Interactor results arrive on the
 * request executor thread and are posted through runUiThreadTask, so every view call happens on
 * the UI thread. onViewCreated does nothing.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListInteractor;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListOutput;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListPresenter;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListRouter;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListView;
import com.wellelia.main.code.objects.FixDatesListElement;

import java.util.ArrayList;

/**
 * Presenter
 * Interactive with View
 */

public class FixDatesListPresenter extends BasePresenter<IFixDatesListView, IFixDatesListRouter, IFixDatesListInteractor> implements IFixDatesListPresenter, IFixDatesListOutput {

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onRequireItems() {
        // Full reload: the interactor resets to page 1, and the result replaces the list.
        getInteractor().getItems();
    }

    @Override
    public void onRequireNextPageItems() {
        getInteractor().getNextPageItems();
    }

    /**
     * The last-page flag reaches the adapter before the items, so the flag is already current when
     * the view's onItemsAdded checks it to decide whether to re-attach the load-more listener.
     */
    private void deliverItems(boolean isLastPage, boolean isAddToList, ArrayList<FixDatesListElement> items) {
        getView().isLastPage(isLastPage);

        // isAddToList is the interactor's nextPage flag: true appends a later page, false replaces
        // the list with page 1.
        if (isAddToList) {
            getView().setNextPageItems(items);
        } else {
            getView().setItems(items);
        }
    }

    private void showEmpty() {
        getView().setEmpty();
    }

    private void showError(int errorCode) {
        getView().showError(errorCode);
    }

    @Override
    public void onItemsEmpty() {
        // Posted to the UI thread because the interactor calls this from its network callback
        // thread.
        runUiThreadTask(() -> showEmpty());
    }

    @Override
    public void onItemsFail(int errorCode) {
        runUiThreadTask(() -> showError(errorCode));
    }

    @Override
    public void onItemsReceived(final ArrayList<FixDatesListElement> items, final boolean isAddToList, final boolean isLastPage) {
        // Argument order differs from deliverItems: items, isAddToList, isLastPage here become
        // isLastPage, isAddToList, items there.
        runUiThreadTask(() -> deliverItems(isLastPage, isAddToList, items));
    }
}
