/*
 * Interactor contract for the holidays dialog, with a single coming-holidays request.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces;

public interface IHolidaysListDialogInteractor {
    void getComingHolidaysItems();
}
