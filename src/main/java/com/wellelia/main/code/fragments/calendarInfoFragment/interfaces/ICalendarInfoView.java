/*
 * View contract for the calendar info screen: shows the response, a loading state, or an error
 * given as a string resource id.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment.interfaces;

import com.wellelia.main.code.objects.CalendarInfoResponse;

public interface ICalendarInfoView {

    void setData(CalendarInfoResponse response);

    void showLoading();

    void showError(int resourceId);

}
