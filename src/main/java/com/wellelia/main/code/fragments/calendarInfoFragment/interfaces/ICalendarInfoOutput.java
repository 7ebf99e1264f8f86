/*
 * Callbacks the calendar info interactor uses to report either a loaded response or a failure as a
 * message resource.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment.interfaces;

import com.wellelia.main.code.objects.CalendarInfoResponse;

public interface ICalendarInfoOutput {

    void onItemsFail(int message);

    void onItemsReceived(CalendarInfoResponse response);

}
