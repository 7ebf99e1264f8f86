/*
 * Returns the year and month picked, as ints.
 */
package com.wellelia.main.code.interfaces;

public interface IMonthYearPickerCallback {
    void onDatePicked(int year, int month);
}
