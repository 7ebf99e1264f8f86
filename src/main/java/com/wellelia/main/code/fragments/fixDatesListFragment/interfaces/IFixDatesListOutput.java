/*
 * Results from the fix-dates interactor: a page of items with first-page and last-page flags, an
 * error as a string resource id, or an empty result.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment.interfaces;

import com.wellelia.main.code.objects.FixDatesListElement;

import java.util.ArrayList;

public interface IFixDatesListOutput {
    void onItemsReceived(ArrayList<FixDatesListElement> items, boolean isFirst, boolean isLast);

    void onItemsFail(int errorResId);

    void onItemsEmpty();
}
