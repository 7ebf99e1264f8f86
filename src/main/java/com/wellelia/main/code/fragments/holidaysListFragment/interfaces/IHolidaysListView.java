/*
 * Calls the presenter makes on the screen: items with their date, an error given as a string
 * resource, empty or loading states, and the month label.
 */
package com.wellelia.main.code.fragments.holidaysListFragment.interfaces;

import androidx.annotation.StringRes;

import com.wellelia.main.code.objects.HolidaysListElement;

import java.util.ArrayList;

public interface IHolidaysListView {
    void setItems(String currentDate, ArrayList<HolidaysListElement> items);
    void showError(@StringRes int stringRes);
    void setContentEmpty();
    void setContentLoading();
    void setDate(String date);
}
