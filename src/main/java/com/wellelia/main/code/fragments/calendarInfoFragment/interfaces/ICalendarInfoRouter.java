/*
 * Router contract for the calendar info screen; it declares no navigation methods.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment.interfaces;

public interface ICalendarInfoRouter {
	
}
