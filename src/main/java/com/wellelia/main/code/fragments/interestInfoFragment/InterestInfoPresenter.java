/*
 * Holds one InterestListElement handed in through setData and pushes it to the view once the view
 * reports that it was created. If nothing was set by then, the view is told to show the generic
 * unknown-condition error instead. A reload request from the view re-sends the same stored
 * element, because nothing is fetched here.
 */
package com.wellelia.main.code.fragments.interestInfoFragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoInteractor;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoOutput;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoPresenter;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoRouter;
import com.wellelia.main.code.fragments.interestInfoFragment.interfaces.IInterestInfoView;
import com.wellelia.main.code.objects.InterestListElement;

public class InterestInfoPresenter extends BasePresenter<IInterestInfoView, IInterestInfoRouter, IInterestInfoInteractor>
        implements IInterestInfoPresenter, IInterestInfoOutput {

    private InterestListElement element;

    @Override
    public void onRequireData() {
        // Skips the push when activityExist reports false, so no view method runs without an
        // activity.
        if (activityExist()) {
            getView().setData(element);
        }
    }

    @Override
    public void onViewCreated() {
        // setData must run before the view is created; otherwise element is still null here and
        // only the error is shown.
        if (element != null) {
            onRequireData();
        } else {
            if (activityExist()) {
                getView().showError(R.string.vote_condition_unknown);
            }
        }
    }

    public void setData(InterestListElement element) {
        this.element = element;
    }
}
