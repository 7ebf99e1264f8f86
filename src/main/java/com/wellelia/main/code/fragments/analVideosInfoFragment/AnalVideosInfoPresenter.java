/*
 * Drives the video analytics detail screen from one stored element. If the element passed to
 * setItem already has an id and a creation time, it is wrapped in a locally built response and
 * shown without a request. Otherwise the interactor fetches it by id. Interactor results are
 * handed to the view inside runUiThreadTask.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoInteractor;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoOutput;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoPresenter;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoRouter;
import com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces.IAnalVideosInfoView;
import com.wellelia.main.code.objects.VideoAnalyticsDetailsResponse;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;

public class AnalVideosInfoPresenter
        extends BasePresenter<IAnalVideosInfoView, IAnalVideosInfoRouter, IAnalVideosInfoInteractor>
        implements IAnalVideosInfoPresenter, IAnalVideosInfoOutput {

    /**
     * Set by setItem before the view is created, then replaced by the item of each received
     * response. A null value means nothing can be requested.
     */
    private VideoAnalyticsListElement analyticsElement;

    private void showErrorMessage(int errorMessageId) {
        getView().showError(errorMessageId);
    }

    private void showResponseData(VideoAnalyticsDetailsResponse response) {
        if (response.getCondition() == 1) {

            getView().showData(analyticsElement);
        } else {

            getView().showError(R.string.vote_condition_unknown);
        }
    }

    @Override
    public void onDataFail(int errorMessageId) {
        runUiThreadTask(() -> showErrorMessage(errorMessageId));
    }

    @Override
    public void onDataReceived(VideoAnalyticsDetailsResponse response) {
        // Stored before the view task is queued, so a reload that starts after this point requests
        // the id of the received item.
        analyticsElement = response.item;
        runUiThreadTask(() -> showResponseData(response));
    }

    @Override
    public void onRequireData() {
        if (analyticsElement != null && analyticsElement.getId() != null) {
            getInteractor().getData(analyticsElement.getId());
        } else {
            onDataFail(R.string.vote_condition_unknown);
        }
    }

    @Override
    public void onViewCreated() {

        // A missing or empty id or creation time means the element is incomplete, so it is fetched
        // instead. With no id, onRequireData goes straight to the error state.
        if (analyticsElement == null || analyticsElement.getId() == null || analyticsElement.getCreatedAt() == null ||
                analyticsElement.getId().equals("") || analyticsElement.getCreatedAt().equals("")) {

            onRequireData();
        } else {
            // Condition 1 lets showResponseData accept this locally built response like a server
            // one.
            VideoAnalyticsDetailsResponse response = new VideoAnalyticsDetailsResponse();
            response.setCondition(1);
            response.item = analyticsElement;
            onDataReceived(response);
        }
    }

    public void setItem(VideoAnalyticsListElement item) {
        analyticsElement = item;
    }
}
