/*
 * Callback contract that lets a list adapter report that items were added.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment.interfaces;

public interface IFixDatesListAdapter {
    void onItemsAdded();
}
