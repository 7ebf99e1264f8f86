/*
 * Receives calendar item load results: an empty result, a failure given as a string resource id,
 * or the received items.
 */
package com.wellelia.main.code.fragments.calendarListFragment.interfaces;

import com.wellelia.main.code.objects.CalendarListElement;

import java.util.ArrayList;

public interface ICalendarListOutput {
    void setEmpty();
    void onItemsFail(int resId);
    void onItemsReceived(ArrayList<CalendarListElement> items);
}
