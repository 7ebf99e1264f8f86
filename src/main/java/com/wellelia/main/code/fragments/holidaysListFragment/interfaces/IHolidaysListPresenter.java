/*
 * Actions the view forwards to the presenter, plus the current date it reads when redrawing cached
 * items.
 */
package com.wellelia.main.code.fragments.holidaysListFragment.interfaces;

public interface IHolidaysListPresenter {
    void onViewCreated();

    void onClickDatePicker();

    void onRequireItems();

    String getCurrentDate();

    void onSetCalendarTomorrow();

    void onSetCalendarYesterday();
}
