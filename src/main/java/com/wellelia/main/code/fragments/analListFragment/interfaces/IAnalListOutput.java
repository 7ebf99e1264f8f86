/*
 * Outcomes of a list request: a failure with a message resource id, no items, or one flagged page.
 */
package com.wellelia.main.code.fragments.analListFragment.interfaces;

import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public interface IAnalListOutput {

    void onItemsFail(int errorMessageId);

    void onItemsEmpty();

    void onItemsReceived(ArrayList<AnalyticsListElement> list, boolean isFirstPage, boolean isLastPage);

}
