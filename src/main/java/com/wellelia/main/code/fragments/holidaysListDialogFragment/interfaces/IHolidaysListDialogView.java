/*
 * Dialog view contract: show a day, a weekday and a holiday list, or an error given as a string
 * resource id.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces;

import com.wellelia.main.code.objects.HolidaysListElement;

import java.util.ArrayList;

public interface IHolidaysListDialogView {
    void setCountryItems(int day, String weekday, ArrayList<HolidaysListElement> items);
    void showCountryListError(int resId);
}
