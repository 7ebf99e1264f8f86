/*
 * Declares a holidays calendar that takes a current date string with its elements, and can be
 * cleared.
 */
package com.wellelia.main.code.interfaces;

import com.wellelia.main.code.objects.HolidaysListElement;

import java.util.ArrayList;

public interface IHolidaysCalendar {

    void setData(String currentDate, ArrayList<HolidaysListElement> newList);

    void clear();
}
