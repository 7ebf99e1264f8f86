/*
 * View contract for the calendar list: empty, loading and error states, the item list, and the
 * date on display.
 */
package com.wellelia.main.code.fragments.calendarListFragment.interfaces;

import com.wellelia.main.code.objects.CalendarListElement;

import java.util.ArrayList;

public interface ICalendarListView {
    void setContentEmpty();
    void setContentLoading();
    void showError(int resId);
    void setItems(ArrayList<CalendarListElement> items);
    void setDate(String date);
}
