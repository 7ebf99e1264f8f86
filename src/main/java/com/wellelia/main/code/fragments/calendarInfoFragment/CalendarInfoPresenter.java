/*
 * Drives the calendar detail screen: it asks the interactor for the event whose id was set, caches
 * the last successful response, and hands results or error ids to the view. View updates started
 * by interactor callbacks go through runUiThreadTask because those callbacks arrive on the
 * interactor's executor. setId has to be called before the first request, since onRequireItems
 * passes the stored id as it is.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoInteractor;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoOutput;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoPresenter;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoRouter;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoView;
import com.wellelia.main.code.objects.CalendarInfoResponse;

public class CalendarInfoPresenter extends BasePresenter<ICalendarInfoView, ICalendarInfoRouter, ICalendarInfoInteractor> implements ICalendarInfoPresenter, ICalendarInfoOutput {
    private String id;
    private CalendarInfoResponse response;

    private void showErrorMessage(int message) {
        getView().showError(message);
    }

    private void showResponse(CalendarInfoResponse response) {
        getView().setData(response);
    }

    private void showCachedResponse() {
        getView().setData(this.response);
    }

    @Override
    public void onItemsReceived(CalendarInfoResponse items) {
        // The cache is overwritten on every success, so a refresh replaces what a recreated view
        // will show.
        this.response = items;
        runUiThreadTask(() -> showResponse(items));
    }

    @Override
    public void onItemsFail(int error) {
        runUiThreadTask(() -> showErrorMessage(error));
    }

    @Override
    public void onRequireItems() {
        getInteractor().getItems(id);
    }

    @Override
    public void onViewCreated() {
        // Only the first view creation fetches; a recreated view gets the cached response without
        // a new request.
        if (response == null) {
            getView().showLoading();
            onRequireItems();
        } else {
            runUiThreadTask(this::showCachedResponse);
        }
    }

    public void setId(String id) {
        this.id = id;
    }
}
