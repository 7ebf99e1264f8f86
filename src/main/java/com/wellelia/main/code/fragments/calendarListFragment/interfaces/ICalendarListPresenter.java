/*
 * Presenter actions for the calendar list: loading items, view setup, moving between dates, and
 * teardown.
 */
package com.wellelia.main.code.fragments.calendarListFragment.interfaces;

public interface ICalendarListPresenter {
    void onRequireItems();
    void onViewCreated();
    void onClickDatePicker();
    void onSetCalendarTomorrow();
    void onSetCalendarYesterday();
    void onDestroy();
}
