package com.wellelia.main.code.fragments.interestListFragment.interfaces;

import com.wellelia.main.code.objects.InterestListElement;

import java.util.ArrayList;

/**
 * Results the interactor reports back: a list of items, an error string resource, or an empty
 * result.
 */
public interface IInterestListOutput {

    /**
     * Список элементов получен
     */
    void onItemsReceived(ArrayList<InterestListElement> items);

    /**
     * Error on load items
     */
    void onItemsFail(int messageRes);

    /**
     * Set empty view
     */
    void setEmpty();

}
