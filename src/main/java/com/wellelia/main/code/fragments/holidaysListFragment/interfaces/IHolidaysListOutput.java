/*
 * Callbacks that hand the presenter the fetched holidays, an int failure message or an empty
 * result.
 */
package com.wellelia.main.code.fragments.holidaysListFragment.interfaces;

import com.wellelia.main.code.objects.HolidaysListElement;

import java.util.ArrayList;

public interface IHolidaysListOutput {

    void onItemsReceived(ArrayList<HolidaysListElement> items);

    void onItemsFail(int msg);

    void setEmpty();
}
