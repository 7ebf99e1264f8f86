/*
 * Callback contract for a calendar list adapter: element clicks, items being added, and requests
 * to refresh the decorator.
 */
package com.wellelia.main.code.fragments.calendarListFragment.interfaces;

import com.wellelia.main.code.objects.CalendarListElement;

public interface ICalendarListAdapter {
    void onClickElement(CalendarListElement element);

    void onItemsAdded();

    void onRequireUpdateDecorator();
}
