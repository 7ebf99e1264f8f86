/*
 * Contract for fetching the calendar list items for a given date string.
 */
package com.wellelia.main.code.fragments.calendarListFragment.interfaces;

public interface ICalendarListInteractor {
    void getItems(String date);
}
