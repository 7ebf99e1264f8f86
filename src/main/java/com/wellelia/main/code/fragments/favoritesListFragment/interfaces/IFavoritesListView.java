/*
 * Declares three display states a view renders: an item list, an empty state, or an error given by
 * an int id.
 */
package com.wellelia.main.code.fragments.favoritesListFragment.interfaces;

import com.wellelia.main.code.objects.AnalyticsListElement;

import java.util.ArrayList;

public interface IFavoritesListView {
    void setItems(ArrayList<AnalyticsListElement> items);
    void setEmpty();
    void showError(int errorResId);
}
