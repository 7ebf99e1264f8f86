/*
 * Calls the detail view makes on its presenter: at creation and on reload.
 */
package com.wellelia.main.code.fragments.interestInfoFragment.interfaces;

public interface IInterestInfoPresenter {
    void onRequireData();

    void onViewCreated();
}
