/*
 * Reports day taps on a holidays calendar; only current-month taps carry month, year and that
 * day's holiday elements.
 */
package com.wellelia.main.code.interfaces;

import com.wellelia.main.code.objects.HolidaysListElement;

import java.util.ArrayList;

public interface IHolidaysCallback {

    void onClickCurrentMonthDay(int day, int month, int year, ArrayList<HolidaysListElement> elements);

    void onClickNextMonthDay(int day);

    void onClickPreviousMonthDay(int day);
}
