/*
 * Results the holidays dialog interactor reports: an error resource id, a received item list, or
 * an empty result.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces;

import java.util.ArrayList;

public interface IHolidaysListDialogOutput {
    void onComingHolidaysItemsFail(int errorResId);
    void onComingHolidaysItemsReceived(ArrayList<Object> items);
    void setComingHolidaysItemsEmpty();
}
