/*
 * Contract for fetching holiday items for one month, passed in as a string.
 */
package com.wellelia.main.code.fragments.holidaysListFragment.interfaces;

public interface IHolidaysListInteractor {

    void getItems(String month);
}
