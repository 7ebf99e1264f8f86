/*
 * Links the list view to the interactor: view requests go straight to getItems, and each of the
 * interactor's three outcomes (items, empty, failure) is forwarded to the matching view method.
 * Outcome callbacks are wrapped in runUiThreadTask because the interactor delivers them on its
 * request thread, while the private show helpers touch the view.
 */
package com.wellelia.main.code.fragments.interestListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListInteractor;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListOutput;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListPresenter;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListRouter;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListView;
import com.wellelia.main.code.objects.InterestListElement;

import java.util.ArrayList;

public class InterestListPresenter extends BasePresenter<IInterestListView, IInterestListRouter, IInterestListInteractor>
        implements IInterestListPresenter, IInterestListOutput {

    @Override
    public void onRequireItems() {
        // Each call starts a new request through the interactor.
        getInteractor().getItems();
    }

    @Override
    public void onViewCreated() {
    }

    private void showItems(ArrayList<InterestListElement> items) {
        getView().setItems(items);
    }

    private void showEmptyState() {
        getView().showEmpty();
    }

    private void showErrorMessage(int messageId) {
        getView().showError(messageId);
    }

    @Override
    public void onItemsReceived(ArrayList<InterestListElement> items) {
        // items is captured by the lambda and handed to the view once the task runs on the UI
        // thread.
        runUiThreadTask(() -> showItems(items));
    }

    @Override
    public void setEmpty() {
        runUiThreadTask(this::showEmptyState);
    }

    @Override
    public void onItemsFail(int messageId) {
        runUiThreadTask(() -> showErrorMessage(messageId));
    }
}
