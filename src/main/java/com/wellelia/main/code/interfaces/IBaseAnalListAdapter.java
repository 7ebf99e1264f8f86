/*
 * Declares a paged adapter of analytics list elements: the last-page flag read and set, item
 * count, and two ways to add lists.
 */
package com.wellelia.main.code.interfaces;

import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public interface IBaseAnalListAdapter {

    boolean getLastPage();
    void isLastPage(boolean state);
    void isLastPage();
    int getItemCount();
    void addAll(ArrayList<AnalyticsListElement> newList);
    void addToList(ArrayList<AnalyticsListElement> newList);
}
