/*
 * Connects the list view and the interactor. View requests are forwarded to the interactor. The
 * interactor's results arrive on its callback thread and are posted with runUiThreadTask before
 * they touch the view.
 */
package com.wellelia.main.code.fragments.analListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListInteractor;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListOutput;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListPresenter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListRouter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListView;
import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public class AnalListPresenter extends BasePresenter<IAnalListView, IAnalListRouter, IAnalListInteractor> implements
        IAnalListPresenter, IAnalListOutput {
    @Override
    public void onViewCreated() {

    }


    @Override
    public void onRequireItems() {
        getInteractor().getItems();
    }

    @Override
    public void onRequireNextPageItems() {
        getInteractor().getNextPageItems();
    }

    private void showEmpty() {
        getView().setEmpty();
    }

    private void showErrorMessage(int errorMessage) {
        getView().showError(errorMessage);
    }

    /**
     * The last-page flag is set before the items are handed over. Next-page results are appended
     * through setNextPageItems, and all others go to setItems.
     */
    private void showItems(boolean isLastPage, boolean isNextPage, ArrayList items) {
        getView().isLastPage(isLastPage);
        
        if (isNextPage) {
            getView().setNextPageItems(items);
        } else {
            getView().setItems(items);
        }
    }


    @Override
    public void onItemsEmpty() {
        // An empty first load switches the view to its empty panel.
        runUiThreadTask(this::showEmpty);
    }

    @Override
    public void onItemsFail(int errorMessage) {
        runUiThreadTask(() -> showErrorMessage(errorMessage));
    }

    @Override
    public void onItemsReceived(ArrayList<AnalyticsListElement> items, boolean isNextPage, boolean isLastPage) {
        // The argument order differs here: showItems takes isLastPage first, while this callback
        // receives it last.
        runUiThreadTask(() -> showItems(isLastPage, isNextPage, items));
    }
}
