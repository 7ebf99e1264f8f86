/*
 * Presenter entry points for the calendar info screen, covering view creation and requests to load
 * items.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment.interfaces;

public interface ICalendarInfoPresenter {

    void onViewCreated();

    void onRequireItems();

}
