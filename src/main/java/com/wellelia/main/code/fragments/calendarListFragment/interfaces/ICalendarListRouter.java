/*
 * Router contract for the calendar list screen; it declares no methods.
 */
package com.wellelia.main.code.fragments.calendarListFragment.interfaces;

public interface ICalendarListRouter {
}
