/*
 * Callbacks a list adapter raises: element taps, decorator refresh requests, and added items.
 */
package com.wellelia.main.code.fragments.analListFragment.interfaces;

public interface IAnalListAdapter {

    void onClickAnalyticsListElement(String id);

    void onRequireUpdateDecorator();

    void onItemsAdded();
}
