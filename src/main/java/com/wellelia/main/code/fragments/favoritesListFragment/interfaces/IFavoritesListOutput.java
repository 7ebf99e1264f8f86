/*
 * Declares the three outcomes of an item load: an empty result, a failure carrying an int error
 * id, or the received AnalyticsListElement list.
 */
package com.wellelia.main.code.fragments.favoritesListFragment.interfaces;

import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public interface IFavoritesListOutput {
    void onItemsEmpty();
    void onItemsFail(int errorResId);
    void onItemsReceived(ArrayList<AnalyticsListElement> items);
}
