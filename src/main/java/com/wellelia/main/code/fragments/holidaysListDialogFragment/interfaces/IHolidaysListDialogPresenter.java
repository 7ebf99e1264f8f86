/*
 * Presenter contract for the holidays dialog; it is notified once the view is created.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces;

public interface IHolidaysListDialogPresenter {
    void onViewCreated();
}
