/*
 * Interactor contract for the calendar info screen, which starts loading items for a given id.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment.interfaces;

public interface ICalendarInfoInteractor {

    void getItems(String id);

}
