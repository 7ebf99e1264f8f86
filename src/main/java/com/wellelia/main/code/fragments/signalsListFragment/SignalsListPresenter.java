/*
 * Connects the signals view to its interactor. View requests go straight to the interactor.
 * Interactor results arrive on the request executor's thread, so each one is wrapped in
 * runUiThreadTask before calling into the view.
 */
package com.wellelia.main.code.fragments.signalsListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListInteractor;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListOutput;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListPresenter;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListRouter;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListView;
import com.wellelia.main.code.objects.SignalsElement;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignalsListPresenter extends BasePresenter<ISignalsListView, ISignalsListRouter, ISignalsListInteractor> implements ISignalsListPresenter, ISignalsListOutput {
    @Override
    public void onViewCreated() {

    }

    private void showViewError(int messageId) {
        getView().showError(messageId);
    }

    /**
     * Takes a raw LinkedHashMap and passes it unchanged to the view's typed setItems.
     */
    private void showItems(LinkedHashMap items) {
        getView().setItems(items);
    }

    private void showEmpty() {
        getView().setEmpty();
    }

    @Override
    public void onItemsFail(int messageId) {
        // The message id is captured in the lambda, so the view receives the same resource id the
        // interactor chose.
        runUiThreadTask(() -> showViewError(messageId));
    }

    @Override
    public void onItemsReceived(LinkedHashMap<String, HashMap<String, SignalsElement>> items) {
        runUiThreadTask(() -> showItems(items));
    }

    @Override
    public void onRequireItems() {
        getInteractor().getItems();
    }

    @Override
    public void setEmpty() {
        runUiThreadTask(() -> showEmpty());
    }
}
