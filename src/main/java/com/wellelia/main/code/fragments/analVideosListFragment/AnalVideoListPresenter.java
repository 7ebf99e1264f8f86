/*
 * Passes list requests from the view to the interactor, and relays the interactor's results back
 * to the view. Results arrive on the interactor's request thread, so each output callback wraps
 * its view work in runUiThreadTask. For received items it first passes the last-page flag, then
 * sends the items either as a fresh list or as an appended page, depending on next_page_loading.
 */
package com.wellelia.main.code.fragments.analVideosListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListInteractor;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListOutput;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListPresenter;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListRouter;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListView;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;

import java.util.ArrayList;

public class AnalVideoListPresenter extends BasePresenter<IAnalVideoListView, IAnalVideoListRouter, IAnalVideoListInteractor> implements IAnalVideoListPresenter, IAnalVideoListOutput {
    @Override
    public void onRequireItems() {
        // First page or refresh; the interactor resets its page counter.
        getInteractor().getItems();
    }

    @Override
    public void onRequireNextPageItems() {
        getInteractor().getNextPageItems();
    }

    @Override
    public void onItemsReceived(final ArrayList<VideoAnalyticsListElement> items, final boolean next_page_loading, final boolean last_page) {
        // Called from the network callback thread, so the view update is posted to the UI thread.
        runUiThreadTask(() -> showItems(last_page, next_page_loading, items));
    }

    @Override
    public void onItemsEmpty() {
        runUiThreadTask(this::showEmpty);
    }

    @Override
    public void onItemsFail(final int message_res) {
        runUiThreadTask(() -> showFailure(message_res));
    }

    @Override
    public void onViewCreated() {

    }

    private void showEmpty() {
        getView().setEmpty();
    }

    private void showFailure(final int message_res) {
        getView().showError(message_res);
    }

    private void showItems(final boolean last_page, final boolean next_page_loading, final ArrayList<VideoAnalyticsListElement> items) {
        // The flag reaches the adapter before the items do, so it is already current when the new
        // items are added.
        getView().isLastPage(last_page);

        // true means append to the existing list; false means replace it with a first page.
        if (next_page_loading) {
            getView().setNextPageItems(items);
        } else {
            getView().setItems(items);
        }
    }
}
