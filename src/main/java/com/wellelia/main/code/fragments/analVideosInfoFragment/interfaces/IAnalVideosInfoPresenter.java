/*
 * Entry points the details view calls on its presenter: view creation and a data request.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces;

public interface IAnalVideosInfoPresenter {
    void onViewCreated();
    void onRequireData();
}
